/*
 * Sends the phone and password to the server through Retrofit and reports back through a
 * RegistrInterface: showLoading before the asynchronous call, then either onGetResult with the
 * agent record or onErrorLoading with a message, and hideLoading.
 */
package com.ixteria.dur_novvot_agent.RegistrWindow;

import com.ixteria.dur_novvot_agent.Notes.AgentModel;
import com.ixteria.dur_novvot_agent.api.ApiClient;
import com.ixteria.dur_novvot_agent.api.ApiInterface;

import java.io.IOException;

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
        // enqueue runs the call in the background; on Android, Retrofit delivers these callbacks
        // on the main thread, so the view may update its widgets directly.
        call.enqueue(new Callback < AgentModel >() {
            @Override
            public void onResponse(Call < AgentModel > call, Response < AgentModel > response) {
                if (response.isSuccessful() && response.body() != null) {
                    registrInterface.onGetResult(response.body());

                } else if (!response.isSuccessful()) {
                    // An error status carries its message in the error body; body() is null then
                    try {
                        registrInterface.onErrorLoading(response.errorBody().string());
                    } catch (IOException e) {
                        registrInterface.onErrorLoading(e.getLocalizedMessage());
                    }
                } else {
                    // Reached only for a successful response with no body, so this passes the text
                    // "null".
                    registrInterface.onErrorLoading(String.valueOf(response.body()));
                }

                registrInterface.hideLoading();
            }

            @Override
            public void onFailure(Call < AgentModel > call, Throwable t) {
                // Here loading is hidden before the error is reported, while onResponse hides it
                // after.
                registrInterface.hideLoading();
                registrInterface.onErrorLoading(t.getLocalizedMessage());
            }
        });
    }


}
