/*
 * Shows two floating action buttons that both open SelectCropActivity, but only for a logged-in
 * user; otherwise a tap raises a dialog offering LoginActivity. Login status is read from
 * UserPrefs on each click, not when the view is built, so a login made elsewhere applies at once.
 */
package com.norvavik.recognitioncrops;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvavik.recognitioncrops.RecogitionActivity.SelectCropActivity;
import com.norvavik.recognitioncrops.UserActivity.LoginActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.norvavik.recognitioncrops.util.UserPrefs;

public class CropSelectFragment extends Fragment implements View.OnClickListener {
    private FloatingActionsMenu actionsMenu;
    private View cropOption1;
    private View cropOption2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_a_recognition,container,false);

        actionsMenu=view.findViewById(R.id.multiple_actions_a);
        cropOption1=view.findViewById(R.id.floata1);
        cropOption2=view.findViewById(R.id.floata2);
        cropOption1.setOnClickListener(this);
        cropOption2.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Checked on every tap, so logging in or out takes effect without recreating this
        // fragment.
        if(UserPrefs.getInstance().getLoginStatus(getActivity())){

            switch (v.getId()) {
                case R.id.floata1:
                    Intent intent = new Intent(getActivity(), SelectCropActivity.class);
                    // The two cases differ only in the "jump" extra: 1 for the floata1 button, 2
                    // for floata2.
                    intent.putExtra("jump",1);
                    startActivity(intent);
                    break;
                case R.id.floata2:
                    Intent intent2 = new Intent(getActivity(), SelectCropActivity.class);
                    intent2.putExtra("jump",2);
                    startActivity(intent2);
                    break;
            }

        }else {
            // 创建登录提示框
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("信息提示").setMessage("使用此功能请登录。");
            // 暂不登录
            builder.setPositiveButton("暂不", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 关闭dialog
                    dialog.dismiss();
                }
            });

            // 登录按钮
            builder.setNegativeButton("登录", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Started without a request code, so no result comes back here. The login
                    // state is read again on the next tap.
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    dialog.dismiss();
                }
            });
            // 创建提示框
            AlertDialog alert = builder.create();
            // 显示提示框
            alert.show();
        }
    }
}
