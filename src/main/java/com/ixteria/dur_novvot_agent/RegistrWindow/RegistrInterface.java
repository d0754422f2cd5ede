/*
 * Callbacks through which RegistrPresenter reports loading state and the request outcome to its
 * view.
 */
package com.ixteria.dur_novvot_agent.RegistrWindow;

import com.ixteria.dur_novvot_agent.Notes.AgentModel;

public interface RegistrInterface {
    void showLoading();
    void hideLoading();

    void onGetResult(AgentModel note);
    void onErrorLoading(String message);
}
