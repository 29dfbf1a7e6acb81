/*
 * Holds the optional extras of one chat message; which fields carry values depends on the message.
 * Gson fills every field by reflection, including img, btn and link, which have only getters.
 * Absent keys leave the numbers at 0 and the strings at null.
 */
package com.eldaren.prints.partsmall.entity.chat;

import java.io.Serializable;

/**
 * 消息扩展内容 (JSON "ext" of a message). Parsed by Gson from the server, stored as JSON in
 * t_message.ext_info and sent again inside send_msg.
 */
public class ExtModel implements Serializable {

    private int time;       //语音时长(秒)
    private String img;     //图片(PIC_URL 下的相对路径)
    private String desc;    //描述
    private String price;   //价格
    private String msg;     //文本
    private String btn;     //按钮文字
    private int code;       //动作码
    private String link;    //链接
    private int share;      //0:可分享

    /**
     * Gson calls this no-argument constructor when it creates instances.
     */
    public ExtModel() {
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getImg() {
        return img;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBtn() {
        return btn;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getLink() {
        return link;
    }

    public int getShare() {
        return share;
    }

    /**
     * A share value of 0 turns sharing on.
     */
    public boolean isShare() {
        // Because share defaults to 0, an ext with no share key counts as shareable; share 1 gives
        // false.
        return share == 0;
    }

    @Override
    public String toString() {
        // Prints every field, with null values written as "null", for logging.
        return "ExtModel{" +
                "time=" + time +
                ", img='" + img + '\'' +
                ", desc='" + desc + '\'' +
                ", price='" + price + '\'' +
                ", msg='" + msg + '\'' +
                ", btn='" + btn + '\'' +
                ", code=" + code +
                ", link='" + link + '\'' +
                ", share=" + share +
                '}';
    }
}
