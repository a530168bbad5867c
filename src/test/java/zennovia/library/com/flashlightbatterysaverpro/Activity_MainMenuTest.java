/*
 * Drives the main screen under Robolectric through its launcher intent and checks what taps do:
 * the rear torch through the camera's flash mode and preview, the front light through the
 * img_onkaremaisigi overlay, full window brightness and acikmi, switch sounds through the shadow
 * media player, and the timer dialog through the service it starts and stops. Each test starts
 * with launch, which sets the flash feature before the activity is built, because the side chosen
 * at setup depends on it. The helpers compare images by the resource they were created from and
 * read private fields by reflection.
 */
package zennovia.library.com.flashlightbatterysaverpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Activity_MainMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch so a test can drive later lifecycle steps, such as pause, resume or destroy,
     * on the same activity.
     */
    private ActivityController<Activity_MainMenu> controller;

    /** Starts the screen as the launcher does, on a device with or without a camera flash. */
    private Activity_MainMenu launch(boolean flash) {
        // Must come before buildActivity: the rear option is already shown or hidden once setup
        // returns.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        // Gives every data source media info, 150 ms long with no preparation delay, so any clip
        // the screen loads is known to the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the launcher entry does not open this activity.
        assertEquals(Activity_MainMenu.class.getName(), start.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so views, the camera and the
        // first ad request exist when it returns.
        controller = Robolectric.buildActivity(Activity_MainMenu.class, start).setup();
        return controller.get();
    }

    /**
     * Looks only at fields declared on the owner's own class, not inherited ones, and throws
     * NoSuchFieldException if the name is absent.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static int image(ImageView view) {
        // Robolectric records the resource id each drawable came from, so R.mipmap.isik_acik can
        // be compared directly.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void assertSound(Activity_MainMenu screen, int clip) {
        // The clip is matched by its android.resource URI, built from the package name and raw id;
        // the player must also be in STARTED.
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + clip),
                shadowOf(screen.mp).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.mp).getState());
    }

    /**
     * Lit rear torch means FLASH_MODE_TORCH with preview running; off means FLASH_MODE_OFF with
     * preview stopped.
     */
    private static void assertTorch(Activity_MainMenu screen, String mode, boolean previewing) throws Exception {
        Camera camera = (Camera) field(screen, "camera");
        assertEquals(mode, camera.getParameters().getFlashMode());
        assertEquals(previewing, shadowOf(camera).isPreviewing());
    }

    private static void assertFrontLight(Activity_MainMenu screen, boolean lit) {
        assertEquals(lit ? View.VISIBLE : View.GONE, screen.img_onkaremaisigi.getVisibility());
        assertEquals(lit, screen.acikmi);
        // Brightness is checked only when lit; the tests do not check what it returns to.
        if (lit) {
            assertEquals(1F, screen.getWindow().getAttributes().screenBrightness, 0F);
        }
    }

    /** Opens the timer dialog, picks the minutes and presses a button. */
    private void timer(Activity_MainMenu screen, int minutes, int button) {
        screen.img_timer.performClick();
        // The dialog opened by the tap above is the latest one shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = dialog.findViewById(R.id.numeric1);
        // Pins the picker range, so callers may pass 0 to 120 minutes.
        assertEquals(0, picker.getMinValue());
        assertEquals(120, picker.getMaxValue());
        picker.setValue(minutes);
        dialog.getButton(button).performClick();
        // Runs work posted to the main looper so the service start, toast and label change are in
        // place before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertTimerStopped(Activity_MainMenu screen, Intent started) {
        // filterEquals ignores extras, so the stopped intent need only match the started one's
        // component and other filter fields.
        assertTrue(started.filterEquals(shadowOf(app).getNextStoppedService()));
        assertEquals(app.getString(R.string.timeriptal), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.timer), screen.txt_timer.getText().toString());
        assertFalse(screen.timer_basladi);
    }

    @Test
    public void launchWithFlashSelectsRearAndEveryResumeAsksForAnAd() throws Exception {
        Activity_MainMenu screen = launch(true);
        assertNotNull(field(screen, "camera"));
        assertNotNull(screen.getSupportActionBar());
        assertEquals(View.VISIBLE, screen.img_arkakamera.getVisibility());
        assertEquals(View.VISIBLE, screen.txt_arkakamera.getVisibility());
        assertEquals(R.mipmap.arkasecenek_acik, image(screen.img_arkakamera));
        assertTrue(screen.arkamisecili);
        assertEquals(app.getString(R.string.timer), screen.txt_timer.getText().toString());

        AdView ad = screen.findViewById(R.id.adView);
        // loadAd stores each request in lastRequest, so a different object after pause and resume
        // shows resume loaded a new ad.
        Object first = field(ad, "lastRequest");
        assertNotNull(first);
        controller.pause().resume();
        assertNotSame(first, field(ad, "lastRequest"));
    }

    @Test
    public void launchWithoutFlashHidesRearAndSelectsFront() {
        Activity_MainMenu screen = launch(false);
        assertEquals(View.GONE, screen.img_arkakamera.getVisibility());
        assertEquals(View.GONE, screen.txt_arkakamera.getVisibility());
        assertEquals(R.mipmap.onsecenek_acik, image(screen.img_onkamera));
        assertFalse(screen.arkamisecili);
    }

    @Test
    public void switchTurnsRearTorchOnAndOff() throws Exception {
        Activity_MainMenu screen = launch(true);
        // The first tap lights the rear torch, since launch with flash selects the rear side.
        screen.img_acmakapama.performClick();
        assertTorch(screen, Camera.Parameters.FLASH_MODE_TORCH, true);
        assertSound(screen, R.raw.light_switch_on);
        assertEquals(R.mipmap.isik_acik, image(screen.img_fener));
        assertEquals(R.mipmap.acik, image(screen.img_acmakapama));
        assertEquals(View.GONE, screen.img_onkaremaisigi.getVisibility());

        screen.img_acmakapama.performClick();
        assertTorch(screen, Camera.Parameters.FLASH_MODE_OFF, false);
        assertSound(screen, R.raw.light_switch_off);
        assertEquals(R.mipmap.isik_kapali, image(screen.img_fener));
        assertEquals(R.mipmap.kapali, image(screen.img_acmakapama));

        // Kept before destroy so the camera can still be checked after the activity releases it.
        Camera camera = (Camera) field(screen, "camera");
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void switchAndOverlayTapTurnFrontLightOnAndOff() {
        Activity_MainMenu screen = launch(false);
        screen.img_acmakapama.performClick();
        assertFrontLight(screen, true);
        assertSound(screen, R.raw.light_switch_on);
        screen.img_acmakapama.performClick();
        assertFrontLight(screen, false);
        assertSound(screen, R.raw.light_switch_off);

        // Tapping the lit overlay itself also turns the front light off, with the off sound.
        screen.img_acmakapama.performClick();
        screen.img_onkaremaisigi.performClick();
        assertFrontLight(screen, false);
        assertSound(screen, R.raw.light_switch_off);
    }

    @Test
    public void frontOptionMovesLitTorchToOverlayAndRearOptionSelectsTorchAgain() throws Exception {
        Activity_MainMenu screen = launch(true);
        screen.img_acmakapama.performClick();
        // Choosing front while the torch is lit moves the light over: torch off and preview
        // stopped, overlay shown.
        screen.img_onkamera.performClick();
        assertFrontLight(screen, true);
        assertTorch(screen, Camera.Parameters.FLASH_MODE_OFF, false);
        assertEquals(R.mipmap.onsecenek_acik, image(screen.img_onkamera));
        assertEquals(R.mipmap.arkasecenek_kapali, image(screen.img_arkakamera));

        // The overlay tap turns the light off, so the rear option is chosen while nothing is lit
        // and the switch must light the torch.
        screen.img_onkaremaisigi.performClick();
        screen.img_arkakamera.performClick();
        assertEquals(R.mipmap.arkasecenek_acik, image(screen.img_arkakamera));
        assertEquals(R.mipmap.onsecenek_kapali, image(screen.img_onkamera));
        screen.img_acmakapama.performClick();
        assertTorch(screen, Camera.Parameters.FLASH_MODE_TORCH, true);
        assertEquals(View.GONE, screen.img_onkaremaisigi.getVisibility());

        // Front then rear while lit moves the light to the overlay and back, ending with the torch
        // on again.
        screen.img_onkamera.performClick();
        screen.img_arkakamera.performClick();
        assertTorch(screen, Camera.Parameters.FLASH_MODE_TORCH, true);
        assertEquals(View.GONE, screen.img_onkaremaisigi.getVisibility());
        assertTrue(screen.acikmi);
        assertEquals(R.mipmap.isik_acik, image(screen.img_fener));
    }

    @Test
    public void timerStartsServiceWithSecondsAndLightsTheSelectedSide() throws Exception {
        Activity_MainMenu screen = launch(true);
        // 5 minutes becomes 300 seconds, both in the sure extra and after the remained text in the
        // label.
        timer(screen, 5, AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimeService.class.getName(), started.getComponent().getClassName());
        // resolveService finds the service only if the manifest declares it.
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        assertEquals(300, started.getIntExtra("sure", 0));
        assertEquals(app.getString(R.string.remained) + "300", screen.txt_timer.getText().toString());
        // Starting the timer also lights the selected rear side.
        assertTorch(screen, Camera.Parameters.FLASH_MODE_TORCH, true);
        assertEquals(R.mipmap.isik_acik, image(screen.img_fener));

        controller.pause().stop().destroy();
        // A second launch in the same test, without flash: 120, the picker's top, gives 7200
        // seconds and lights the front overlay.
        Activity_MainMenu front = launch(false);
        timer(front, 120, AlertDialog.BUTTON_POSITIVE);
        assertEquals(7200, shadowOf(app).getNextStartedService().getIntExtra("sure", 0));
        assertFrontLight(front, true);
        assertSound(front, R.raw.light_switch_on);
    }

    @Test
    public void zeroCancelOrSwitchingOffStopsARunningTimer() {
        Activity_MainMenu screen = launch(true);
        // Zero with no timer running starts nothing and shows no toast.
        timer(screen, 0, AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(ShadowToast.getTextOfLatestToast());

        timer(screen, 1, AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(app).getNextStartedService();
        // Zero while a timer runs stops the service started just before.
        timer(screen, 0, AlertDialog.BUTTON_POSITIVE);
        assertTimerStopped(screen, started);

        timer(screen, 2, AlertDialog.BUTTON_POSITIVE);
        // The negative button cancels the running timer too.
        timer(screen, 0, AlertDialog.BUTTON_NEGATIVE);
        assertTimerStopped(screen, shadowOf(app).getNextStartedService());

        timer(screen, 3, AlertDialog.BUTTON_POSITIVE);
        // Turning the light off with the switch also ends the timer started at 227.
        screen.img_acmakapama.performClick();
        assertTimerStopped(screen, shadowOf(app).getNextStartedService());
        assertFalse(screen.acikmi);
    }
}
