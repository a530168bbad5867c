/*
 * Runs a flashlight screen whose light is either the rear camera torch, opened once through the
 * legacy Camera API, or a front overlay image shown at full window brightness. The flag acikmi
 * records whether either light is lit, and arkamisecili records which of the two is selected.
 * Every switch, mode tap and timer action reads and updates these two flags together with the
 * icons. A timer dialog turns minutes into seconds, lights the lamp if it is off and starts
 * TimeService with the seconds in the extra "sure". TimeService counts that value down once a
 * second and exits the process at zero. Switching the light off from the main switch or the
 * overlay also stops that service and resets the timer label.
 */
package zennovia.library.com.flashlightbatterysaverpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Activity_MainMenu extends AppCompatActivity {
    ImageView img_onkamera, img_arkakamera, img_fener, img_acmakapama, img_timer, img_onkaremaisigi;
    TextView txt_onkamera, txt_arkakamera, txt_timer;

    /**
     * Built on each timer start and kept so that later cancels stop the same service.
     */
    Intent timerIntent = null;
    /**
     * acikmi is true while either light, torch or front overlay, is lit; timer_basladi is true
     * from a timer start until it is cancelled from this screen.
     */
    boolean acikmi = false, timer_basladi = false;

    /**
     * Holds only the most recent click-sound player.
     */
    MediaPlayer mp;
    double seconds;
    double minutes;
    double hours;
    /**
     * Timer length in seconds: the picked minutes times 60.
     */
    int kalan_saniye = 0;
    /**
     * True selects the rear torch and false the front overlay; onCreate forces false on devices
     * without a flash.
     */
    boolean arkamisecili = true;
    private boolean hasFlash;

    private Camera camera;
    /**
     * Read in getCamera and read again before each flash mode change; turnOnFlash and turnOffFlash
     * treat null as no camera.
     */
    Camera.Parameters params;

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception from loading the banner is swallowed so the screen still resumes, such
            // as the NullPointerException from a layout without adView.
            final AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_mainmenu);
        // Opens the camera before any listener can reach turnOnFlash; if it fails, the torch paths
        // later return early.
        getCamera();

        img_timer = findViewById(R.id.img_timer);
        txt_timer = findViewById(R.id.txt_timer);
        img_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater factory = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View npView = factory.inflate(R.layout.number_picker_dialog_layout, null);
                npView.setBackgroundColor(getResources().getColor(android.R.color.background_dark));

                final NumberPicker minutePicker = npView.findViewById(R.id.numeric1);
                // Zero is a valid choice: OK with zero cancels a running timer instead of starting
                // one.
                minutePicker.setMinValue(0);
                minutePicker.setMaxValue(120);

                new AlertDialog.Builder(Activity_MainMenu.this)
                        .setTitle(R.string.timerquestion)
                        .setView(npView)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (minutePicker.getValue() != 0) {
                                    // Minutes become seconds, for example 15 minutes gives 900 and
                                    // the maximum of 120 gives 7200.
                                    kalan_saniye = minutePicker.getValue() * 60;

                                    timerIntent = new Intent(Activity_MainMenu.this, TimeService.class);
                                    // TimeService reads this extra as an int in onStartCommand and
                                    // counts down from it, replacing any count already running.
                                    timerIntent.putExtra("sure", kalan_saniye);

                                    // Starting a timer also lights the lamp in the selected mode
                                    // if it is off; a lamp that is already on is left as it is.
                                    if (acikmi == false) {
                                        if (arkamisecili) {
                                            turnOnFlash();
                                            // Without a camera turnOnFlash lights nothing and
                                            // leaves acikmi false.
                                            if (acikmi) {
                                                img_fener.setImageResource(R.mipmap.isik_acik);
                                                img_acmakapama.setImageResource(R.mipmap.acik);
                                            }
                                        } else {
                                            // Front mode: playSound runs before acikmi turns true,
                                            // so it picks the switch-on sound.
                                            img_onkaremaisigi.setVisibility(View.VISIBLE);
                                            playSound();
                                            acikmi = true;
                                            WindowManager.LayoutParams layout = getWindow().getAttributes();
                                            layout.screenBrightness = 1F;
                                            getWindow().setAttributes(layout);
                                        }
                                    }
                                    // The label shows the starting seconds, for example 900 for 15
                                    // minutes.
                                    txt_timer.setText(getResources().getString(R.string.remained) + Integer.toString(kalan_saniye) );
                                    // Marks the timer as running, so the off paths and the cancel
                                    // button will stop the service.
                                    timer_basladi = true;
                                    startService(timerIntent);
                                } else {
                                    // OK with zero only cancels; with no timer running it does
                                    // nothing, and exceptions while stopping are swallowed.
                                    try {
                                        if (timer_basladi) {
                                            timer_basladi = false;
                                            txt_timer.setText(getResources().getString(R.string.timer));
                                            // timerIntent is assigned only once a timer has been
                                            // started, so it can still be null here.
                                            if(timerIntent != null)
                                            {
                                                stopService(timerIntent);
                                                Toast.makeText(Activity_MainMenu.this, getResources().getString(R.string.timeriptal), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            // Cancel also stops a running timer, with the same steps as OK with
                            // zero.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    if (timer_basladi) {
                                        timer_basladi = false;
                                        txt_timer.setText(getResources().getString(R.string.timer));
                                        if(timerIntent != null)
                                        {
                                            stopService(timerIntent);
                                            Toast.makeText(Activity_MainMenu.this, getResources().getString(R.string.timeriptal), Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        })
                        .show();
            }
        });

        txt_onkamera = findViewById(R.id.txt_onkamera);
        txt_arkakamera = findViewById(R.id.txt_arkakamera);

        img_acmakapama = findViewById(R.id.imageView2);
        img_fener = findViewById(R.id.imageView);
        img_onkaremaisigi = findViewById(R.id.img_onisik);
        img_onkaremaisigi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay tap only switches off, and only when the front light is the one lit;
                // with the torch selected it does nothing. playSound runs while acikmi is still
                // true, so it picks the switch-off sound.
                if (acikmi) {
                    if (!arkamisecili) {
                        playSound();
                        img_onkaremaisigi.setVisibility(View.GONE);
                        acikmi = false;
                        try {
                            if (timer_basladi) {
                                timer_basladi = false;
                                txt_timer.setText(getResources().getString(R.string.timer));
                                if(timerIntent != null)
                                {
                                    stopService(timerIntent);
                                    Toast.makeText(Activity_MainMenu.this, getResources().getString(R.string.timeriptal), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        });
        // Main switch, acting in the selected mode. Switching the front light on cancels a running
        // timer, switching the torch on leaves the timer running, and every switch-off cancels it.
        img_acmakapama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // butona  tıklandığında yapılacaklar
                if (acikmi == false) {
                    if (arkamisecili) {
                        turnOnFlash();
                        // Without a camera turnOnFlash lights nothing and leaves acikmi false.
                        if (acikmi) {
                            img_fener.setImageResource(R.mipmap.isik_acik);
                            img_acmakapama.setImageResource(R.mipmap.acik);
                        }
                    } else {
                        img_onkaremaisigi.setVisibility(View.VISIBLE);
                        playSound();
                        acikmi = true;
                        // The brightness of 1 is the maximum and is set on this window's
                        // attributes only.
                        WindowManager.LayoutParams layout = getWindow().getAttributes();
                        layout.screenBrightness = 1F;
                        getWindow().setAttributes(layout);
                        // TURN OFF TIMER
                        try {
                            if (timer_basladi) {
                                timer_basladi = false;
                                txt_timer.setText(getResources().getString(R.string.timer));
                                if(timerIntent != null)
                                {
                                    stopService(timerIntent);
                                    Toast.makeText(Activity_MainMenu.this, getResources().getString(R.string.timeriptal), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                } else {
                    if (arkamisecili) {
                        turnOffFlash();
                        img_fener.setImageResource(R.mipmap.isik_kapali);
                        img_acmakapama.setImageResource(R.mipmap.kapali);
                        // turnOffFlash returns early without clearing acikmi when no camera was
                        // opened, so the flag is cleared here as well; without this, the switch
                        // could never read off again.
                        acikmi = false;
                        try {
                            if (timer_basladi) {
                                timer_basladi = false;
                                txt_timer.setText(getResources().getString(R.string.timer));
                                if(timerIntent != null)
                                {
                                    stopService(timerIntent);
                                    Toast.makeText(Activity_MainMenu.this, getResources().getString(R.string.timeriptal), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {

                        }
                    } else {
                        img_onkaremaisigi.setVisibility(View.GONE);
                        // playSound runs before acikmi goes false, so the switch-off sound plays.
                        playSound();
                        acikmi = false;
                        try {
                            if (timer_basladi) {
                                timer_basladi = false;
                                txt_timer.setText(getResources().getString(R.string.timer));
                                if(timerIntent != null)
                                {
                                    stopService(timerIntent);
                                    Toast.makeText(Activity_MainMenu.this, getResources().getString(R.string.timeriptal), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        });

        img_onkamera = findViewById(R.id.img_onkamera);
        img_arkakamera = findViewById(R.id.img_arkakamera);

        // Without a flash the rear option is hidden and front mode is forced, so the torch is not
        // offered.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (hasFlash == false) {
            img_arkakamera.setVisibility(View.GONE);
            txt_arkakamera.setVisibility(View.GONE);
            arkamisecili = false;
            img_onkamera.setImageResource(R.mipmap.onsecenek_acik);
        } else {
            img_arkakamera.setVisibility(View.VISIBLE);
            txt_arkakamera.setVisibility(View.VISIBLE);
            // With a flash, the rear torch is the starting mode.
            img_arkakamera.setImageResource(R.mipmap.arkasecenek_acik);
            arkamisecili = true;
        }
        img_arkakamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the light is off, this changes only the icons and the flag. While the
                // torch is already lit, turnOnFlash does nothing because acikmi is true.
                img_arkakamera.setImageResource(R.mipmap.arkasecenek_acik);
                img_onkamera.setImageResource(R.mipmap.onsecenek_kapali);
                arkamisecili = true;
                if (acikmi) {
                    // A lit front overlay goes out and hands the light to the torch, which
                    // turnOnFlash lights only while acikmi is false.
                    if (img_onkaremaisigi.getVisibility() == View.VISIBLE) {
                        img_onkaremaisigi.setVisibility(View.GONE);
                        acikmi = false;
                    }
                    turnOnFlash();
                    // If no camera opened, acikmi stays false, the icons are left as they were and
                    // the light ends up off.
                    if (acikmi) {
                        img_fener.setImageResource(R.mipmap.isik_acik);
                        img_acmakapama.setImageResource(R.mipmap.acik);
                    }
                }
            }
        });
        img_onkamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_arkakamera.setImageResource(R.mipmap.arkasecenek_kapali);
                img_onkamera.setImageResource(R.mipmap.onsecenek_acik);

                // The torch icons are reset because front mode never lights the torch.
                img_fener.setImageResource(R.mipmap.isik_kapali);
                img_acmakapama.setImageResource(R.mipmap.kapali);


                if (acikmi == true) {
                    if (arkamisecili) {
                        img_onkaremaisigi.setVisibility(View.VISIBLE);
                        // turnOffFlash plays the off sound and clears acikmi; the flag is then set
                        // true again because the overlay now gives the light.
                        turnOffFlash();
                        acikmi = true;
                        WindowManager.LayoutParams layout = getWindow().getAttributes();
                        layout.screenBrightness = 1F;
                        getWindow().setAttributes(layout);
                    } else {
                        img_onkaremaisigi.setVisibility(View.VISIBLE);
                        playSound();
                        acikmi = true;
                        WindowManager.LayoutParams layout = getWindow().getAttributes();
                        layout.screenBrightness = 1F;
                        getWindow().setAttributes(layout);
                    }
                }
                // Set only after the branch above, which reads the previous mode to know which
                // light was lit.
                arkamisecili = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the camera for other apps and for this screen when it is created again.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    //region ARKA KAMERAYI AÇ KAPA EKLENEN COD ŞİNELERİ
    private void getCamera() {
        // The camera is opened once and kept until the screen is destroyed. Camera.open throws
        // RuntimeException when it cannot open a camera, which leaves camera and params null.
        if (camera == null) {
            try {
                // With no argument, open picks the first back-facing camera and returns null if
                // there is none. The NullPointerException from getParameters on the next line is
                // then caught too, leaving both fields null.
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }

    // Turning On flash
    private void turnOnFlash() {
        // Acts only while the light is off, so repeated calls cannot restart the torch; callers
        // check acikmi afterwards to learn whether the torch came on.
        if (!acikmi) {
            if (camera == null || params == null) {
                return;
            }
            // play sound
            playSound();
            // Parameters are fetched again so the change starts from the camera's current settings
            // rather than the copy kept from getCamera.
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            // The preview starts after torch mode is set; turnOffFlash stops it, pairing each
            // start with one stop.
            camera.startPreview();
            acikmi = true;
        }
    }

    // Turning Off flash
    private void turnOffFlash() {
        // Mirror of turnOnFlash: it acts only while acikmi is true and returns early without
        // changing acikmi when no camera is open.
        if (acikmi) {
            if (camera == null || params == null) {
                return;
            }
            // play sound
            playSound();
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            acikmi = false;
        }
    }
    //endregion

    //region SES KISMI FUNC
    private void playSound() {
        // The sound follows the current state, not the new one: with acikmi true the switch-off
        // sound plays, so callers call this before they flip acikmi.
        if (acikmi) {
            mp = MediaPlayer.create(this, R.raw.light_switch_off);
        } else {
            mp = MediaPlayer.create(this, R.raw.light_switch_on);
        }
        // A new player is created for each click and frees itself when playback ends.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }

        });
        mp.start();
    }
    //endregion

}
