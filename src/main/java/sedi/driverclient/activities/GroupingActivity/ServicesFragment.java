/*
 * Fragment with four service buttons, bound by ButterKnife after its view is inflated. Photo
 * control sends a server request, leaves the screen open and shows any error in an alert. The
 * other three buttons hand off to the partner program screen or to SeDiDriverClient.Instance, then
 * finish the hosting activity.
 */
package sedi.driverclient.activities.GroupingActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.sedi.driver.blackcab.R;

import sedi.android.consts.SendLocationType;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.ui.AlertMessage;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.partner_program_activity.PartnerProgramMainScreen;

public class ServicesFragment extends Fragment {

    public static final int LAYOUT = R.layout.fragment_services;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LAYOUT,container,false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here, once the inflated view exists, lets the view binder find the four buttons;
        // binding earlier would fail its required-view lookups.
        ButterKnife.bind(this,view);
    }

    @OnClick(R.id.btnPhotocontrol)
    public void requestPhotocontrol(){
        try{
            // Any exception from the request, including one raised while getting the proxy, is
            // shown as an alert with its message.
            ServerProxy.GetInstance().RequestPhotoControl();
        }catch (Exception ex){
            AlertMessage.show(getActivity(),ex.getMessage());
        }
    }

    @OnClick(R.id.btnPartnerProg)
    public void showPartnerActivity(){
        Intent intent = new Intent(getActivity(),PartnerProgramMainScreen.class);
        startActivity(intent);
        getActivity().finish();
    }

    @OnClick(R.id.btnRemoveUser)
    public void removeDriverFromDevice(){
        SeDiDriverClient.Instance.removeDriverFromDevice(SeDiDriverClient.Instance);
        getActivity().finish();
    }

    @OnClick(R.id.btnParking)
    public void showParkingDialog(){
        SeDiDriverClient.Instance.showSendLocationForm(SendLocationType.Parking,SeDiDriverClient.Instance);
        getActivity().finish();
    }
}
