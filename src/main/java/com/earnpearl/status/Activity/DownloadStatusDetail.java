package com.earnpearl.status.Activity;

import android.os.Bundle;
import android.view.View;

import com.earnpearl.status.R;
import com.earnpearl.status.Util.ApiConstants;

import java.io.File;
import java.util.List;

/**
 * Shows the downloaded file at the "position" extra of ApiConstants.downloadFiles; it is saved
 * already, so there is no Save button.
 */
public class DownloadStatusDetail extends StatusDetail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden after super.onCreate has inflated the layout and set the button's listener.
        findViewById(R.id.button_save_status_detail).setVisibility(View.GONE);
    }

    @Override
    protected List<File> files() {
        // The "position" extra indexes this list instead.
        return ApiConstants.downloadFiles;
    }
}
