/*
 * Two image views each open a gallery picker under their own request code; onActivityResult turns
 * the returned Uri into a file path, and showImage stores it as facePath or backPath and previews
 * it. The upload button sends both paths with their file types through IdCardUploader, but only
 * once both are set and no upload is running. The uploader comes from a factory rather than a new
 * instance, so an upload started on an earlier visit can still be active, and onViewReady restores
 * its photos. Progress arrives in onProgress and is posted to the UI thread; the final answer
 * arrives in onResult.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.callback.PersonProgressCallback;
import com.lansanix.hqpayrn.person.paycode.IdCardUploader;

import kotlin.Unit;

/**
 * Uploads the two ID-card photos (face and back, picked from the gallery) through the shared
 * IdCardUploader, showing the progress; success is also posted as event 10.
 */
public final class PersonUploadCardActivity extends MvpActivity<PersonProgressCallback, IdCardUploader> implements PersonProgressCallback {
    public static final Launcher Companion = new Launcher();
    /**
     * The request codes double as the which argument of showImage: PICK_FACE selects the face
     * slot, any other value the back slot.
     */
    private static final int PICK_FACE = 1;
    private static final int PICK_BACK = 2;

    /**
     * Null until a photo is picked; the upload button refuses while either one is null.
     */
    private String facePath;
    private String backPath;
    private TextView progressText;

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_upload_card;
    }

    @Override
    public IdCardUploader createPresenter() {
        // Obtained from the factory so that hasRequest can report an upload begun before this
        // activity was created, which onViewReady relies on.
        return IdCardUploader.factory.obtain();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleRes(R.string.upload_card_title);
        setBackClickListener(v -> {
            finish();
            return Unit.INSTANCE;
        });
        progressText = findViewById(R.id.upload_progress);
        findViewById(R.id.upload_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(PICK_FACE);
            }
        });
        findViewById(R.id.upload_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(PICK_BACK);
            }
        });
        ((Button) findViewById(R.id.upload_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdCardUploader uploader = getPresenter();
                // A missing photo shows upload_card_select; a tap while an upload is running does
                // nothing, so no second upload starts in parallel.
                if (facePath == null || backPath == null) {
                    ToastExtKt.toast(PersonUploadCardActivity.this, R.string.upload_card_select, 0);
                } else if (uploader != null && !uploader.hasRequest()) {
                    uploader.uploadIdCard(AppContext2.getInstance().getUser().getRegisterName(),
                            facePath, fileType(facePath), backPath, fileType(backPath));
                }
            }
        });
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // An upload still running from an earlier visit shows its photos again.
        IdCardUploader uploader = getPresenter();
        // Both stored paths are taken from the uploader, so the fields match the running upload.
        if (uploader != null && uploader.hasRequest()) {
            showImage(PICK_FACE, uploader.getFaceFilePath());
            showImage(PICK_BACK, uploader.getBackFilePath());
        }
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    /** "png" for a .png file, otherwise "jpg". */
    private static String fileType(String path) {
        // Example: "IMG_01.PNG" lowercases to "img_01.png" and gives "png"; "a.jpeg" or "a.webp"
        // both give "jpg".
        return path.toLowerCase().endsWith(".png") ? "png" : "jpg";
    }

    private String pathOf(Uri uri) {
        // A file Uri already holds the path; any other Uri is resolved through the MediaStore DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the first row is read; a null cursor or an empty result returns null.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed after reading, also when the cursor has no rows.
            cursor.close();
        }
        return path;
    }

    private void showImage(int which, String path) {
        if (which == PICK_FACE) {
            facePath = path;
        } else {
            backPath = path;
        }
        ImageView view = findViewById(which == PICK_FACE ? R.id.upload_face : R.id.upload_back);
        // A null path is still stored, so the upload button asks for that photo again, while the
        // preview changes only when a path is known.
        if (path != null) {
            view.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, other request codes or a result without a Uri leave the earlier choice
        // untouched.
        if ((requestCode == PICK_FACE || requestCode == PICK_BACK) && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            showImage(requestCode, pathOf(data.getData()));
        }
    }

    @Override
    public void onProgress(long cur, long total) {
        // Computed in long before the cast: cur 512 of total 2048 gives 51200 / 2048 = 25; a total
        // of zero or less shows 0 instead of dividing by zero.
        final int percent = total > 0 ? (int) (cur * 100 / total) : 0;
        // Posted with runOnUiThread so the TextView is changed on the main thread whichever thread
        // reports progress.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(ToastExtKt.getFormattedString(R.string.upload_card_progress, PersonUploadCardActivity.this, percent));
            }
        });
    }

    @Override
    public void onResult(BaseBean<String> result) {
        // Success closes the screen; a failure shows the server's message and keeps both photos
        // for a retry.
        if (result.isSuccess()) {
            ToastExtKt.toast(this, R.string.upload_card_success, 0);
            finish();
        } else {
            ToastExtKt.toast(this, result.getErrorMsg(), 0);
        }
    }

    public static final class Launcher {
        private Launcher() {
        }

        /** A null context starts nothing. */
        public final void start(Context context) {
            // A null context starts nothing.
            if (context != null) {
                context.startActivity(new Intent(context, PersonUploadCardActivity.class));
            }
        }
    }
}
