/*
 * Declares the server endpoints for Retrofit, each path resolved against the Retrofit base URL.
 * One form-encoded POST sends a phone number and password and returns a single AgentModel, and six
 * parameterless GETs each return a list of model objects.
 */
package com.ixteria.dur_novvot_agent.api;

import com.ixteria.dur_novvot_agent.Notes.AgentModel;
import com.ixteria.dur_novvot_agent.Notes.gt_gruppa;
import com.ixteria.dur_novvot_agent.Notes.gt_kontr_list;
import com.ixteria.dur_novvot_agent.Notes.gt_kurs;
import com.ixteria.dur_novvot_agent.Notes.gt_rgn_list;
import com.ixteria.dur_novvot_agent.Notes.gt_tvr_list;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiInterface {
    /**
     * The values go in a form body under the field names tel and parol.
     */
    @FormUrlEncoded
    @POST("gt_agent.php")
    Call<AgentModel>getUserInfo(@Field("tel")String phone, @Field("parol") String pin);

    @GET("get_agent.php")
    Call<List<AgentModel>>get_agent();

    @GET("gt_rgn.php")
    Call<List<gt_rgn_list>>gt_rgn();

    @GET("gt_tvr.php")
    Call<List<gt_tvr_list>>gt_tvr();

    @GET("gt_gruppa.php")
    Call<List<gt_gruppa>>gt_gruppa();

    @GET("get_kurs.php")
    Call<List<gt_kurs>>gt_kurs();

    @GET("gt_kontr.php")
    Call<List<gt_kontr_list>>gt_kontr();
}
