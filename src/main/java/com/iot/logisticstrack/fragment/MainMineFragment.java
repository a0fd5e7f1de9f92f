/*
 * Builds the "mine" screen: it shows the signed-in user's nickname and wires four menu rows to a
 * single click handler. Three rows open other activities, and the personal-info row also passes
 * the user id. The exit row asks for confirmation first, then starts MainActivity with an exit
 * flag for it to act on. User data is read through AccountUtil each time it is needed rather than
 * kept in a field.
 */
package com.iot.logisticstrack.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iot.logisticstrack.R;
import com.iot.logisticstrack.activity.AboutActivity;
import com.iot.logisticstrack.activity.AddressBookActivity;
import com.iot.logisticstrack.activity.MainActivity;
import com.iot.logisticstrack.activity.PersonalCenterActivity;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.obj.UserInfoObj;
import com.iot.logisticstrack.util.AccountUtil;

/**
 * 我的
 */
public class MainMineFragment extends Fragment implements View.OnClickListener {

    public static MainMineFragment newInstance() {
        MainMineFragment mineFragment = new MainMineFragment();
        return mineFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_mine, container, false);

        TextView nicknameTextView = rootView.findViewById(R.id.user_nickname_tv);
        UserInfoObj userInfoObj = AccountUtil.getUserInfoObj(getActivity());
        // Without stored user info, the nickname view keeps whatever text the layout gives it.
        if (userInfoObj != null) {
            nicknameTextView.setText(userInfoObj.getNickname());
        }

        rootView.findViewById(R.id.mine_item_personal_info_bt).setOnClickListener(this);
        rootView.findViewById(R.id.mine_item_address_book_bt).setOnClickListener(this);
        rootView.findViewById(R.id.mine_item_about_bt).setOnClickListener(this);
        // All four rows share this fragment as listener; onClick tells them apart by view id.
        rootView.findViewById(R.id.mine_item_exit_bt).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        switch (v.getId()) {
            case R.id.mine_item_address_book_bt:
                Intent intent = new Intent(activity, AddressBookActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_item_personal_info_bt:
                Intent intent1 = new Intent(activity, PersonalCenterActivity.class);
                // The current user's id is read again at click time and passed under the "uid"
                // key.
                intent1.putExtra("uid", AccountUtil.getUserInfoObj(activity).getId());
                startActivity(intent1);
                break;
            case R.id.mine_item_about_bt:
                Intent intent2 = new Intent(activity, AboutActivity.class);
                startActivity(intent2);
                break;
            case R.id.mine_item_exit_bt:
                showExitAppTip();
                break;
            default:
                break;
        }
    }

    private void showExitAppTip() {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(getActivity());
        exitDialog.setIcon(R.mipmap.ic_item_exit);
        exitDialog.setTitle("退出找查查");
        exitDialog.setMessage("确定要退出应用吗？");
        // Confirming sends MainActivity an intent whose exit extra is true; this fragment does
        // nothing else, so what happens next depends on how MainActivity handles that extra.
        exitDialog.setPositiveButton("确定", (dialog, which) -> {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra(IntentExtra.EXTRA_KEY_EXIT_TAG, true);
            startActivity(intent);
        });
        // A null listener still lets the cancel button close the dialog, since AlertDialog buttons
        // dismiss it by default.
        exitDialog.setNegativeButton("取消", null);
        exitDialog.show();
    }
}
