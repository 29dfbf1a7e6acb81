/*
 * Links ImagePicker to the system picker without drawing anything. onCreate reads the limit and
 * mode from the starting Intent and launches ACTION_GET_CONTENT once. onActivityResult turns the
 * answer into paths through ImagePicker.toSelectResult, sets this screen's result and finishes, so
 * the caller sees a single answer for REQUEST_PICK.
 */
package com.eldaren.prints.partsmall.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 图片选择页面 (no UI of its own)
 * <p>
 * Started by ImagePicker for result 4660. It opens the system image picker (ACTION_GET_CONTENT,
 * image/*, several pictures in multi mode) and answers its caller with RESULT_OK and the chosen
 * pictures as local paths in "select_result", or RESULT_CANCELED when nothing was chosen.
 */
public class ImagePickerActivity extends Activity {

    /**
     * Kept from onCreate for onActivityResult. It is read on every onCreate, also after a restart,
     * because the starting Intent is kept.
     */
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(ImagePicker.EXTRA_SELECT_COUNT, 1);
        int mode = getIntent().getIntExtra(ImagePicker.EXTRA_SELECT_MODE, ImagePicker.MODE_SINGLE);
        // After a restart the system picker is already open and will answer this instance.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Multiple selection is requested only in multi mode with a limit above one, so multi
            // mode with maxCount 1 behaves as single.
            if (mode == ImagePicker.MODE_MULTI && maxCount > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            try {
                startActivityForResult(intent, ImagePicker.REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // With no picker app installed, the caller is answered at once with
                // RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ImagePicker.REQUEST_PICK) {
            return;
        }
        ArrayList<String> paths = null;
        if (resultCode == RESULT_OK) {
            paths = ImagePicker.toSelectResult(this, data, maxCount);
        }
        // An OK answer whose Uris could not be read gives an empty list and is reported as
        // RESULT_CANCELED, so callers never receive an empty select_result.
        if (paths != null && paths.size() > 0) {
            Intent result = new Intent();
            result.putStringArrayListExtra(ImagePicker.EXTRA_RESULT, paths);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
