package com.norvavik.recognitioncrops.RecogitionActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选择要识别的作物，然后拍照（jump 1）或从相册选图（jump 2），再进入识别页面。
 */
public class SelectCropActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ImageView backImage;
    private ListView cropList;
    private String[] crops;
    private int jump;
    private File photoFile;//拍照或选图保存的文件

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_crop);
        jump = getIntent().getIntExtra("jump", 1);
        bindViews();
    }

    private void bindViews() {
        backImage = findViewById(R.id.ivSelectBack);
        cropList = findViewById(R.id.listCrops);
        crops = getResources().getStringArray(R.array.crops);
        cropList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, crops));
        cropList.setOnItemClickListener(this);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //识别页面从这里读取作物类型
        getSharedPreferences("PDC", MODE_PRIVATE).edit().putString("ImageType", crops[position]).commit();
        File dir = new File(AppConfig.myPhotoDir);
        dir.mkdirs();
        photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
        if (jump == 1) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(photoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 2) {
            //把相册中选中的图片复制到自己的目录
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 FileOutputStream out = new FileOutputStream(photoFile)) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                Toast.makeText(this, "图片读取失败。", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Intent intent = new Intent(this, ToRecognitionActivity.class);
        intent.putExtra("path", photoFile.getAbsolutePath());
        startActivity(intent);
        finish();
    }
}
