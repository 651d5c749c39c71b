/*
 * Drives the password-recovery screen, the intro pager and the introduce and favourite-pick
 * screens under Robolectric and checks what each tap changes. The find-password test reaches its
 * screen from the sign-in sheet through SignInFlowTest's helpers, and the intro test runs inside
 * an AppDriver so its category list and final submit can load. The other screens are built
 * directly with Robolectric.
 */
package com.melribex.viscoop.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.intro.IntroActivity;
import com.melribex.viscoop.activity.intro.NewIntroduceActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Find password and the onboarding screens (which nothing in the app starts). */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void findPasswordOpensFromTheSignInSheet() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            // The sheet's third button is the entry that opens the password screen, so openNext
            // must find FindPasswordActivity as the next started activity.
            SignInFlowTest.bottomSheet(SignInFlowTest.signInScreen(driver), R.id.thirdButton);
            FindPasswordActivity find = driver.openNext(FindPasswordActivity.class);
            assertEquals(find.getString(R.string.sign_in_03), ((TextView) find.findViewById(R.id.titleTextView)).getText().toString());
            // The back button closes the screen rather than moving to another one.
            find.findViewById(R.id.backButton).performClick();
            assertTrue(find.isFinishing());
        }
    }

    @Test
    public void introAsksSexBirthDateAndFiveFavourites() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().visible().get();
            ViewPager pager = intro.findViewById(R.id.viewPager);
            View sexPage = pager.getChildAt(0);
            // Next stays hidden until a sex is picked.
            assertFalse(sexPage.findViewById(R.id.nextButton).getVisibility() == View.VISIBLE);
            sexPage.findViewById(R.id.menButton).performClick();
            sexPage.findViewById(R.id.nextButton).performClick();
            assertEquals(1, pager.getCurrentItem());

            View agePage = pager.getChildAt(1);
            agePage.findViewById(R.id.birthEditText).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months are zero-based, so month index 2 appears as 3 in the
            // formatted field.
            picker.updateDate(2001, 2, 5);
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            // Idling runs the date-set callback that fills the field before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals("2001. 3. 5.", ((EditText) agePage.findViewById(R.id.birthEditText)).getText().toString());
            agePage.findViewById(R.id.nextButton).performClick();
            assertEquals(2, pager.getCurrentItem());

            RecyclerView grid = pager.getChildAt(2).findViewById(R.id.recyclerView);
            // Categories load asynchronously, so the grid is polled until it holds six items.
            AppDriver.waitUntil("the categories", () -> grid.getAdapter().getItemCount() == 6);
            // Without an explicit measure and layout the RecyclerView creates no children, and
            // findViewHolderForAdapterPosition would return null for every position.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            View next = pager.getChildAt(2).findViewById(R.id.nextButton);
            // Next stays disabled for zero to four picks and is checked before each tap; it
            // becomes enabled only after the fifth.
            for (int i = 0; i < 5; i++) {
                assertFalse(next.isEnabled());
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
            assertTrue(next.isEnabled());
            next.performClick();
            ShadowLooper.idleMainLooper();
            // The progress layout is polled because it appears only once the submit's work is
            // under way.
            AppDriver.waitUntil("the progress", () -> intro.findViewById(R.id.progressLayout).getVisibility() == View.VISIBLE);
            // Five seconds of idle lets the submit finish, and the progress layout is then
            // expected to be gone.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(View.GONE, intro.findViewById(R.id.progressLayout).getVisibility());

            // Back from the last page steps the pager back one page instead of leaving.
            intro.onBackPressed();
            assertEquals(1, pager.getCurrentItem());
        }
    }

    @Test
    public void introducePagesAndFavouritePick() throws Exception {
        NewIntroduceActivity introduce = Robolectric.buildActivity(NewIntroduceActivity.class).setup().get();
        ViewPager pager = introduce.findViewById(R.id.viewPager);
        TextView next = introduce.findViewById(R.id.nextTextView);
        // Two taps move from page 0 to page 2, and the one-second idle lets the pager settle on
        // it.
        next.performClick();
        next.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());
        // On the last page the next label changes to the expected text and skip is hidden.
        assertEquals("완 료", next.getText().toString());
        assertEquals(View.GONE, introduce.findViewById(R.id.skipTextView).getVisibility());
        next.performClick();
        assertTrue(introduce.isFinishing());
        // A fresh instance checks that skip closes the screen from the first page.
        NewIntroduceActivity skipped = Robolectric.buildActivity(NewIntroduceActivity.class).setup().get();
        skipped.findViewById(R.id.skipTextView).performClick();
        assertTrue(skipped.isFinishing());

        ChooseFavoriteActivity choose = Robolectric.buildActivity(ChooseFavoriteActivity.class).setup().get();
        // Tapping select with nothing chosen only shows the choose_favorite_act_01 toast.
        choose.findViewById(R.id.selectButton).performClick();
        assertEquals(choose.getString(R.string.choose_favorite_act_01), ShadowToast.getTextOfLatestToast());
        choose.findViewById(R.id.gameText).performClick();
        choose.findViewById(R.id.selectButton).performClick();
        // Once an item is chosen, select starts MainActivity.
        Intent main = shadowOf(choose).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
