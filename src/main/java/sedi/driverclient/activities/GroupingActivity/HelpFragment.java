package sedi.driverclient.activities.GroupingActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.sedi.driver.blackcab.R;

import sedi.driverclient.activities.informationActivity.InformationActivity;
import sedi.driverclient.activities.web_help_screen.WebHelpManager;
import sedi.driverclient.dialogs.GroupInfoDialog;

/**
 * Help group: web help, information about the app and device, and the company info dialog.
 */
public class HelpFragment extends Fragment implements View.OnClickListener {

    public static final int LAYOUT = R.layout.fragment_help;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LAYOUT, container, false);
        root.findViewById(R.id.hf_btnWebHelp).setOnClickListener(this);
        root.findViewById(R.id.hf_btnInformation).setOnClickListener(this);
        root.findViewById(R.id.hf_btnCompanyInfo).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hf_btnWebHelp:
                WebHelpManager.GetHelpMainPage(getActivity());
                break;
            case R.id.hf_btnInformation:
                startActivity(new Intent(getActivity(), InformationActivity.class));
                break;
            case R.id.hf_btnCompanyInfo:
                // The dialog loads the company info from the server itself.
                new GroupInfoDialog(getActivity()).show();
                break;
        }
    }
}
