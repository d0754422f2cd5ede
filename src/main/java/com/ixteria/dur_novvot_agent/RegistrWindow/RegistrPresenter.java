package com.ixteria.dur_novvot_agent.RegistrWindow;

import com.ixteria.dur_novvot_agent.Notes.AgentModel;
import com.ixteria.dur_novvot_agent.api.ApiClient;
import com.ixteria.dur_novvot_agent.api.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrPresenter {
    RegistrInterface registrInterface;

    public RegistrPresenter(RegistrInterface registrInterface) {
        this.registrInterface = registrInterface;
    }

    public void sendUserInfo(String tel_number , String parol) {
        registrInterface.showLoading();

        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call< AgentModel > call = apiInterface.getUserInfo(tel_number , parol);
        call.enqueue(new Callback < AgentModel >() {
            @Override
            public void onResponse(Call < AgentModel > call, Response < AgentModel > response) {
                if (response.isSuccessful() && response.body() != null) {
                    registrInterface.onGetResult(response.body());

                } else {
                    registrInterface.onErrorLoading(String.valueOf(response.body()));
                }

                registrInterface.hideLoading();
            }

            @Override
            public void onFailure(Call < AgentModel > call, Throwable t) {
                registrInterface.hideLoading();
                registrInterface.onErrorLoading(t.getLocalizedMessage());
            }
        });
    }


}
