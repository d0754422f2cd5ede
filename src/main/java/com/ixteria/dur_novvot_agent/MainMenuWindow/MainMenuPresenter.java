/*
 * Fetches six lists from the server through Retrofit and passes each one to the matching
 * MainMenuInterface callback. Each public method builds an ApiInterface from ApiClient, enqueues
 * one asynchronous call and returns at once, so results arrive later in onResponse or onFailure. A
 * reply counts as success only when it is in the 2xx range and has a non-null body. Any other
 * reply goes to onErrorLoading with the HTTP message, and a network or conversion failure goes
 * there with the throwable's localized message. Only gt_tvr drives showLoading and hideLoading, so
 * the other five requests can overlap and may call back in any order.
 */
package com.ixteria.dur_novvot_agent.MainMenuWindow;

import com.ixteria.dur_novvot_agent.Notes.AgentModel;
import com.ixteria.dur_novvot_agent.Notes.gt_gruppa;
import com.ixteria.dur_novvot_agent.Notes.gt_kontr_list;
import com.ixteria.dur_novvot_agent.Notes.gt_kurs;
import com.ixteria.dur_novvot_agent.Notes.gt_rgn_list;
import com.ixteria.dur_novvot_agent.Notes.gt_tvr_list;
import com.ixteria.dur_novvot_agent.api.ApiClient;
import com.ixteria.dur_novvot_agent.api.ApiInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainMenuPresenter {
    /**
     * This view gets every result and error. It is set once in the constructor and never checked,
     * so a null view makes every callback throw.
     */
    MainMenuInterface mainMenuInterface;

    public MainMenuPresenter(MainMenuInterface mainMenuInterface) {
        this.mainMenuInterface = mainMenuInterface;
    }
    public void gt_tvr() {
        // The indicator starts before the call is enqueued. Every response path below calls
        // hideLoading, so the indicator is cleared on success, on an HTTP error and on failure
        // alike.
        mainMenuInterface.showLoading();
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<List<gt_tvr_list>> call = apiInterface.gt_tvr();
        call.enqueue(new Callback<List<gt_tvr_list>>() {
            @Override
            public void onResponse(Call<List<gt_tvr_list>> call, Response<List<gt_tvr_list>> response) {
                mainMenuInterface.hideLoading();
                // A 2xx reply with no body, such as a 204, has a null body. It goes to
                // onErrorLoading and is not delivered as an empty list.
                if (response.isSuccessful() && response.body()!=null) {
                    mainMenuInterface.onGetResult_gt_tvr(response.body());
                } else {
                    // response.message() is the HTTP status text, not the error body the server
                    // sent.
                    mainMenuInterface.onErrorLoading(response.message());
                    mainMenuInterface.hideLoading();
                }
            }

            @Override
            public void onFailure(Call<List<gt_tvr_list>> call, Throwable t) {
                mainMenuInterface.hideLoading();
                // getLocalizedMessage can return null, so onErrorLoading must accept a null
                // message.
                mainMenuInterface.onErrorLoading(t.getLocalizedMessage());
            }
        });
    }

    /**
     * This request does not touch the loading indicator, so it runs unseen next to gt_tvr. Its
     * errors reach the same onErrorLoading.
     */
    public void gt_kurs() {
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<List<gt_kurs>> call = apiInterface.gt_kurs();
        call.enqueue(new Callback<List<gt_kurs>>() {
            @Override
            public void onResponse(Call<List<gt_kurs>> call, Response<List<gt_kurs>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    mainMenuInterface.onGetResult_gt_kurs(response.body());
                } else {
                    mainMenuInterface.onErrorLoading(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<gt_kurs>> call, Throwable t) {
                mainMenuInterface.onErrorLoading(t.getLocalizedMessage());
            }
        });
    }

    /**
     * This request follows the same pattern as gt_kurs, with the list delivered to
     * onGetResult_gt_rgn.
     */
    public void gt_rgn() {
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<List<gt_rgn_list>> call = apiInterface.gt_rgn();
        call.enqueue(new Callback<List<gt_rgn_list>>() {
            @Override
            public void onResponse(Call<List<gt_rgn_list>> call, Response<List<gt_rgn_list>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    mainMenuInterface.onGetResult_gt_rgn(response.body());
                } else {
                    mainMenuInterface.onErrorLoading(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<gt_rgn_list>> call, Throwable t) {
                mainMenuInterface.onErrorLoading(t.getLocalizedMessage());
            }
        });
    }

    public void gt_kontr() {
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<List<gt_kontr_list>> call = apiInterface.gt_kontr();
        call.enqueue(new Callback<List<gt_kontr_list>>() {
            @Override
            public void onResponse(Call<List<gt_kontr_list>> call, Response<List<gt_kontr_list>> response) {
                // The list reaches the view only when the reply is in the 2xx range and has a
                // body. Every other reply, including an empty 2xx reply, is reported as an error.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body() != null) {
                        mainMenuInterface.onGetResult_gt_kontr(response.body());
                    }
                } else {
                    mainMenuInterface.onErrorLoading(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<gt_kontr_list>> call, Throwable t) {
                mainMenuInterface.onErrorLoading(t.getLocalizedMessage());
            }
        });
    }

    /**
     * This request follows the same pattern as gt_kontr, with the list delivered to
     * onGetResult_gt_gruppa.
     */
    public void gt_gruppa() {
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<List<gt_gruppa>> call = apiInterface.gt_gruppa();
        call.enqueue(new Callback<List<gt_gruppa>>() {
            @Override
            public void onResponse(Call<List<gt_gruppa>> call, Response<List<gt_gruppa>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body() != null) {
                        mainMenuInterface.onGetResult_gt_gruppa(response.body());
                    }
                } else {
                    mainMenuInterface.onErrorLoading(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<gt_gruppa>> call, Throwable t) {
                mainMenuInterface.onErrorLoading(t.getLocalizedMessage());
            }
        });
    }

    /**
     * This request follows the same pattern, with the AgentModel list delivered to
     * onGetResult_get_agent. No indicator is shown.
     */
    public void get_agent(){
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<List<AgentModel>> call = apiInterface.get_agent();
        call.enqueue(new Callback<List<AgentModel>>() {
            @Override
            public void onResponse(Call<List<AgentModel>> call, Response<List<AgentModel>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body() != null) {
                        mainMenuInterface.onGetResult_get_agent(response.body());
                    }
                } else {
                    mainMenuInterface.onErrorLoading(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<AgentModel>> call, Throwable t) {
                mainMenuInterface.onErrorLoading(t.getLocalizedMessage());
            }
        });
    }
}
