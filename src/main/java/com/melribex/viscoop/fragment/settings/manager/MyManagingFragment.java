package com.melribex.viscoop.fragment.settings.manager;

import com.melribex.viscoop.adapter.settings.ManagerAdapter;
import com.melribex.viscoop.model.Manager;

import java.util.List;

import retrofit2.Call;

/**
 * The "channels I manage" tab of ManagerSettingActivity: the owners of the rooms I manage
 * (/s/chat/list/masters), shown as MyManagerFragment shows my managers, without a release button.
 */
public class MyManagingFragment extends MyManagerFragment {

    @Override
    protected ManagerAdapter createAdapter() {
        return new ManagerAdapter(getContext(), false, null);
    }

    @Override
    protected Call<List<Manager>> listCall() {
        return viscoopAPI.getManagingList();
    }
}
