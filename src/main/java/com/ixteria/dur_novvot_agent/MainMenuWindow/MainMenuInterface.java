/*
 * These are the callbacks a main-menu view implements so that MainMenuPresenter can toggle a
 * loading indicator, deliver each fetched list to its own onGetResult_ method and report errors.
 */
package com.ixteria.dur_novvot_agent.MainMenuWindow;

import com.ixteria.dur_novvot_agent.Notes.AgentModel;
import com.ixteria.dur_novvot_agent.Notes.gt_gruppa;
import com.ixteria.dur_novvot_agent.Notes.gt_kontr_list;
import com.ixteria.dur_novvot_agent.Notes.gt_kurs;
import com.ixteria.dur_novvot_agent.Notes.gt_rgn_list;
import com.ixteria.dur_novvot_agent.Notes.gt_tvr_list;

import java.util.List;

public interface MainMenuInterface {
    void showLoading();
    void hideLoading();
    void onGetResult_gt_tvr(List<gt_tvr_list> tvr_lists);
    /**
     * All six presenter requests share this callback, so the message alone does not tell which
     * list failed.
     */
    void onErrorLoading(String message);
    void onGetResult_gt_kurs(List<gt_kurs> kurs_lists);
    void onGetResult_gt_rgn(List<gt_rgn_list> rgn_lists);
    void onGetResult_gt_kontr(List<gt_kontr_list> kontr_lists);
    void onGetResult_gt_gruppa(List<gt_gruppa> gruppa_lists);
    void onGetResult_get_agent(List<AgentModel> agent_lists);
}
