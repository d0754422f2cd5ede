/*
 * Shows a four-digit keypad that either checks the entered code to open the main menu or saves it
 * as a new code, depending on the key argument. onCreateView binds the ten digit buttons, the
 * erase key and four indicator images, and onClick routes each press to send or delete. The four
 * num_ strings are the shared entry state, and they fill strictly left to right. Once the fourth
 * slot fills, a delayed task reads pass_key from the "user" shared preferences or writes it, then
 * replaces the fragment in framelayout_main.
 */
package com.ixteria.dur_novvot_agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.ixteria.dur_novvot_agent.MainMenuWindow.MainMenuFragment;
import com.ixteria.dur_novvot_agent.SettingsWindow.SettingsFragment;

public class LockWindowExample
  extends Fragment
  implements View.OnClickListener
{
  /**
   * Played only when the entered code matches the stored one, just before the main menu replaces
   * this fragment.
   */
  LottieAnimationView animationView;
  Button num0;
  Button num1;
  Button num2;
  Button num3;
  Button num4;
  Button num5;
  Button num6;
  Button num7;
  /**
   * The erase key is an image rather than a Button, but it uses the same click listener as the
   * digits.
   */
  AppCompatImageView num_back;
  Button num8;
  Button num9;
  /**
   * Holds one digit per slot, and an empty string marks an unfilled slot. send and delete keep the
   * filled slots a prefix, so a slot is set only when every earlier slot is set.
   */
  String num_1 = "";
  String num_2 = "";
  String num_3 = "";
  String num_4 = "";
  /**
   * Holds one indicator per slot. It is made visible with zoom_in when a digit lands and animated
   * with zoom_out when the slot is cleared.
   */
  AppCompatImageView group1;
  AppCompatImageView group2;
  AppCompatImageView group3;
  AppCompatImageView group4;
  // "1" checks the entered code against the stored one; anything else stores the entered code
  String key = "";
  // Runs the delayed code check; onDestroyView drops what is still pending
  final Handler handler = new Handler();
  
  // Used when the system re-creates the fragment; the key comes back from the arguments
  public LockWindowExample() {}
  
  /**
   * Keeps the key in both the field and the arguments bundle, so an instance re-created through
   * the empty constructor gets it back in onCreateView.
   */
  public LockWindowExample(String key)
  {
    this.key = key;
    Bundle arguments = new Bundle();
    arguments.putString("key", key);
    setArguments(arguments);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The arguments override the field, and if they hold no "key" entry the current field value is
    // kept.
    if (getArguments() != null) this.key = getArguments().getString("key", this.key);
    View view = inflater.inflate(R.layout.lock_window, container, false);
    this.animationView = view.findViewById(R.id.animationView);
    this.num0 = view.findViewById(R.id.num0);
    this.num1 = view.findViewById(R.id.num1);
    this.num2 = view.findViewById(R.id.num2);
    this.num3 = view.findViewById(R.id.num3);
    this.num4 = view.findViewById(R.id.num4);
    this.num5 = view.findViewById(R.id.num5);
    this.num6 = view.findViewById(R.id.num6);
    this.num7 = view.findViewById(R.id.num7);
    this.num8 = view.findViewById(R.id.num8);
    this.num9 = view.findViewById(R.id.num9);
    this.num_back = view.findViewById(R.id.num_back);
    this.group1 = view.findViewById(R.id.group1);
    this.group2 = view.findViewById(R.id.group2);
    this.group3 = view.findViewById(R.id.group3);
    this.group4 = view.findViewById(R.id.group4);
    // Every digit button and the erase key share this fragment as their listener, and onClick
    // tells them apart by view id.
    this.num0.setOnClickListener(this);
    this.num1.setOnClickListener(this);
    this.num2.setOnClickListener(this);
    this.num3.setOnClickListener(this);
    this.num4.setOnClickListener(this);
    this.num5.setOnClickListener(this);
    this.num6.setOnClickListener(this);
    this.num7.setOnClickListener(this);
    this.num8.setOnClickListener(this);
    this.num9.setOnClickListener(this);
    this.num_back.setOnClickListener(this);
    return view;
  }
  
  @Override
  public void onDestroyView()
  {
    // Passing null removes every pending check and navigation task, so none of them runs after the
    // view is gone.
    this.handler.removeCallbacksAndMessages(null);
    super.onDestroyView();
  }
  
  @Override
  public void onClick(View view)
  {
    // Each digit button maps to its own digit string, and any id not listed falls to default and
    // is ignored.
    switch (view.getId())
    {
    case R.id.num0: 
      send("0");
      return;
    case R.id.num1: 
      send("1");
      return;
    case R.id.num2: 
      send("2");
      return;
    case R.id.num3: 
      send("3");
      return;
    case R.id.num4: 
      send("4");
      return;
    case R.id.num5: 
      send("5");
      return;
    case R.id.num6: 
      send("6");
      return;
    case R.id.num7: 
      send("7");
      return;
    case R.id.num8: 
      send("8");
      return;
    case R.id.num9: 
      send("9");
      return;
    case R.id.num_back: 
      delete();
      return;
    default: 
      return;
    }
  }
  
  // Fills the next empty digit slot; after the fourth digit the code is checked or saved
  private void send(String digit)
  {
    // Each branch matches exactly one count of filled slots, so a press lands in the first empty
    // slot. With all four filled, no branch matches and the press does nothing.
    if ((this.num_1.equals("")) && (this.num_2.equals("")) && (this.num_3.equals("")) && (this.num_4.equals("")))
    {
      this.num_1 = digit;
      // A failure while showing the dot is swallowed, and the digit stays recorded either way.
      try
      {
        this.group1.setVisibility(View.VISIBLE);
        this.group1.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in));
        return;
      }
      catch (Exception e)
      {
        return;
      }
    }
    if ((!this.num_1.equals("")) && (this.num_2.equals("")) && (this.num_3.equals("")) && (this.num_4.equals("")))
    {
      this.num_2 = digit;
      try
      {
        this.group2.setVisibility(View.VISIBLE);
        this.group2.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in));
        return;
      }
      catch (Exception e)
      {
        return;
      }
    }
    if ((!this.num_1.equals("")) && (!this.num_2.equals("")) && (this.num_3.equals("")) && (this.num_4.equals("")))
    {
      this.num_3 = digit;
      try
      {
        this.group3.setVisibility(View.VISIBLE);
        this.group3.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in));
        return;
      }
      catch (Exception e)
      {
        return;
      }
    }
    if ((!this.num_1.equals("")) && (!this.num_2.equals("")) && (!this.num_3.equals("")) && (this.num_4.equals("")))
    {
      this.num_4 = digit;
      try
      {
        this.group4.setVisibility(View.VISIBLE);
        this.group4.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in));
        // The check runs 260 ms later. Presses made in that gap are ignored, because all four
        // slots are full.
        handler.postDelayed(new Runnable()
        {
          public void run()
          {
            // The code is read from the slots when the task runs, so pressing 1, 9, 0, 5 gives
            // "1905".
            String code = LockWindowExample.this.num_1 + LockWindowExample.this.num_2 + LockWindowExample.this.num_3 + LockWindowExample.this.num_4;
            // The stored code is read again on every check, so a code just saved in the other mode
            // takes effect at once.
            String passKey = LockWindowExample.this.getContext().getSharedPreferences("user", Context.MODE_PRIVATE).getString("pass_key", "");
            if (LockWindowExample.this.key.equals("1"))
            {
              if (code.equals(passKey))
              {
                // On a match the slots stay filled, so further digits are ignored until the menu
                // replaces this fragment 320 ms later.
                LockWindowExample.this.animationView.playAnimation();
                handler.postDelayed(new Runnable()
                {
                  public void run()
                  {
                    // commitAllowingStateLoss lets the replacement go ahead even after the
                    // activity has saved its state.
                    LockWindowExample.this.getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new MainMenuFragment()).commitAllowingStateLoss();
                  }
                }, 320L);
                return;
              }
              // A wrong code empties all four slots so the user can start again from the first
              // one.
              LockWindowExample.this.num_1 = "";
              LockWindowExample.this.num_2 = "";
              LockWindowExample.this.num_3 = "";
              LockWindowExample.this.num_4 = "";
              try
              {
                LockWindowExample.this.group1.startAnimation(AnimationUtils.loadAnimation(LockWindowExample.this.getContext(), R.anim.zoom_out));
                LockWindowExample.this.group2.startAnimation(AnimationUtils.loadAnimation(LockWindowExample.this.getContext(), R.anim.zoom_out));
                LockWindowExample.this.group3.startAnimation(AnimationUtils.loadAnimation(LockWindowExample.this.getContext(), R.anim.zoom_out));
                LockWindowExample.this.group4.startAnimation(AnimationUtils.loadAnimation(LockWindowExample.this.getContext(), R.anim.zoom_out));
                Toast.makeText(LockWindowExample.this.getContext(), "Parol noto'g'ri iltiomos qaytadan xarakat qiling", Toast.LENGTH_SHORT).show();
              }
              catch (Exception e) {}
              try
              {
                // Vibrates for 300 ms, and only when the device reports that it has a vibrator.
                Vibrator vibrator = (Vibrator)LockWindowExample.this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator == null) {
                  throw new AssertionError();
                }
                if (vibrator.hasVibrator()) {
                  vibrator.vibrate(300L);
                }
              }
              catch (Exception e) {}
            }
            else
            {
              // Any key other than "1" overwrites pass_key with the four digits and then opens the
              // settings screen. apply writes to disk in the background.
              SharedPreferences.Editor editor = LockWindowExample.this.getContext().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
              editor.putString("pass_key", code);
              editor.apply();
              LockWindowExample.this.getFragmentManager().beginTransaction().replace(R.id.framelayout_main, new SettingsFragment()).commitAllowingStateLoss();
            }
          }
        }, 260L);
        return;
      }
      catch (Exception e) {}
    }
  }
  
  // Clears the last filled digit slot
  private void delete()
  {
    // When every slot is already empty there is nothing to erase.
    if ((this.num_1.equals("")) && (this.num_2.equals("")) && (this.num_3.equals("")) && (this.num_4.equals(""))) {
      return;
    }
    if ((!this.num_1.equals("")) && (this.num_2.equals("")) && (this.num_3.equals("")) && (this.num_4.equals("")))
    {
      this.num_1 = "";
      try
      {
        this.group1.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out));
      }
      catch (Exception e) {}
      return;
    }
    // With two digits entered, slot 2 is cleared. Slots 3 and 4 are cleared too, which keeps the
    // filled slots a prefix.
    if ((!this.num_1.equals("")) && (!this.num_2.equals("")) && (this.num_3.equals("")) && (this.num_4.equals("")))
    {
      this.num_2 = "";
      this.num_3 = "";
      this.num_4 = "";
      try
      {
        this.group2.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out));
      }
      catch (Exception e) {}
      return;
    }
    if ((!this.num_1.equals("")) && (!this.num_2.equals("")) && (!this.num_3.equals("")) && (this.num_4.equals("")))
    {
      this.num_3 = "";
      this.num_4 = "";
      try
      {
        this.group3.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out));
      }
      catch (Exception e) {}
      return;
    }
    // All four slots are full only while the check is pending or after a match. The check reads
    // the slots when it runs, so erasing during that 260 ms gap shortens the code it builds.
    if ((!this.num_1.equals("")) && (!this.num_2.equals("")) && (!this.num_3.equals("")) && (!this.num_4.equals("")))
    {
      this.num_4 = "";
      try
      {
        this.group4.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out));
      }
      catch (Exception e) {}
      return;
    }
  }
}
