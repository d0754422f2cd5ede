/*
 * Runs the sign-in screen: it checks the typed phone and password, asks RegistrPresenter to fetch
 * the agent's record from the server, and on success replaces the locally stored agent with that
 * record before opening the main menu. The fragment is the presenter's RegistrInterface view, so
 * the presenter calls back into showLoading, hideLoading, onGetResult and onErrorLoading.
 * onGetResult stores the telefon and parol captured at the last click, so a click must come before
 * a result.
 */
package com.ixteria.dur_novvot_agent.RegistrWindow;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.ixteria.dur_novvot_agent.MainMenuWindow.MainMenuFragment;
import com.ixteria.dur_novvot_agent.Notes.AgentModel;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.DatabaseHelper;

import java.util.Objects;
import java.util.Random;

public class RegistrFragment extends Fragment implements RegistrInterface {
    private AppCompatEditText edt_login;
    private AppCompatEditText edt_parol;
    private Button btn_kirish;
    private RegistrPresenter registrPresenter;
    private ProgressBar progressbar;

    /**
     * Set from the inputs on every click, before validation, and read again in onGetResult, which
     * stores these rather than values from the server record.
     */
    private String telefon = "";
    private String parol = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registr, container, false);

        registrPresenter = new RegistrPresenter(this);

        progressbar = view.findViewById(R.id.progressbar);

        edt_login = view.findViewById(R.id.edt_login);
        edt_parol = view.findViewById(R.id.edt_parol);
        btn_kirish = view.findViewById(R.id.btn_kirish);

        // The login field starts as a lone "+" with the cursor after it, so digits are typed after
        // the plus sign.
        edt_login.setText("+");
        edt_login.setSelection(edt_login.getText().length());

        edt_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String txt = s.toString();
                    // Keep the leading "+" when the field is cleared
                    if (txt.length() == 0) {
                        // Setting the text here fires this watcher again, but the new text "+" is
                        // not empty, so it does not repeat further.
                        edt_login.setText("+");
                        edt_login.setSelection(edt_login.getText().length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_kirish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telefon = edt_login.getText().toString();
                parol = Objects.requireNonNull(edt_parol.getText()).toString();

                if (telefon.equals("")) {
                    edt_login.setError(getResources().getString(R.string.question_telefon_raqam_empty));
                    edt_login.requestFocus();
                } else if (telefon.length() <= 12) {
                    edt_login.setError(getResources().getString(R.string.question_telefon_raqam_no_enough));
                    edt_login.requestFocus();
                } else if (parol.equals("")) {
                    edt_parol.setError(getResources().getString(R.string.question_parol_empty));
                    edt_parol.requestFocus();
                } else {
                    hideKeyboard(getActivity());
                    // Only reached when all checks pass; without a connection, as Splash.isOnline
                    // reports it, a short snackbar is shown and no request is sent.
                    if (Splash.isOnline(getContext())) {
                        registrPresenter.sendUserInfo(telefon, parol);
                    } else {
                        Snackbar snackbar = Snackbar.make(btn_kirish, getResources().getString(R.string.no_internet), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }
            }
        });

        return view;
    }


    @Override
    public void showLoading() {
        progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void onGetResult(AgentModel note) {
        // The agent table is emptied whatever arrived, so a null record leaves no agent stored and
        // the screen stays put.
        DatabaseHelper baza = Splash.Mal_ulanish(getContext());

        String query2 = "DELETE FROM " + Splash.tb_agent;
        // Removing the table's entry from SQLite's sqlite_sequence resets its AUTOINCREMENT
        // counter.
        String query1 = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_agent + "'";

        baza.queryData(query1);
        baza.queryData(query2);

        Random random = new Random();
        // nextInt(99) gives 0 to 98, which get_letter turns into the zakaz_letter stored with the
        // agent.
        int raqam = random.nextInt(99);
        String letter = get_letter(raqam);

        if (note != null) {

            String sql = "INSERT INTO " + Splash.tb_agent + " (Id, agent_id, fio, boshagan, telefon, parol, regionlar, kontrlar, gruppalar, can_narx, can_zakaz, can_tolov, can_otchot, turi, zakaz_id, zakaz_letter) VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            try {
                // Arguments bind in order to the fifteen placeholders, with the SQL text passed
                // last; zakaz_id starts at "1". A failed insert is only logged and the screen
                // still moves on.
                baza.executeWith15Args(note.getAgent_id(), note.getFio(), note.getBoshagan(), telefon, parol,
                        note.getRegion_idlar(), note.getKontr_idlar(), note.getGruppa_idlar(),
                        note.getCan_narx(), note.getCan_zakaz(), note.getCan_tolov(), note.getCan_otchot(),
                        note.getTuri(), "1", letter, sql);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The answer may come after the user turned or left the screen: the agent is stored
            // all the same, and the next start opens the main menu.
            if (getActivity() == null) return;
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_main, new MainMenuFragment()).commitAllowingStateLoss();

            Toast.makeText(getContext(), R.string.success, Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onErrorLoading(String message) {
        if (getContext() == null) return;
        // The presenter sends the text "null" when a successful response has no body; that, null
        // and empty all fall back to the generic fail string.
        String xabar = (message == null || message.isEmpty() || message.equals("null")) ? getResources().getString(R.string.fail) : message;
        Splash.XATOLIK_YOZISH_RETROFIT(getContext(), xabar);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Traces: 5 gives "F"; 26 gives "AW"; 30 gives soni 1, so "W", then oxi 4 picks alphabet[3],
     * giving "WD"; 52 gives soni 2 and oxi 0, giving "WWAW".
     */
    public String get_letter(int raqam) {
        String letter = "";
        char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        if (raqam == 26) {
            letter = "AW";
        } else if (raqam < 26) {
            letter = String.valueOf(alphabet[raqam]);
        } else {
            int soni = raqam / 26;
            String boshi = "";
            for (int i = 0; i < soni; i++) {
                boshi = String.format("%sW", boshi);
            }
            int oxi = raqam - (soni * 26);
            String oxiri = "";
            if (oxi != 0) {
                oxiri = String.valueOf(alphabet[oxi - 1]);
            } else {
                oxiri = "AW";
            }

            letter = boshi + oxiri;
        }
        return letter;
    }
}
