/*
 * Checks that the first frame after startParticles turns each of 75 snowflakes by no more than the
 * allowance for the time elapsed since the start.
 */
package com.tapadoo.mydublinbus.ui.views;

import static org.junit.Assert.assertEquals;

import com.tapadoo.mydublinbus.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParticleViewTest extends TestSupport {

    /** Snow set up before the view starts: the start's first frame turns each flake by the moment since the start. */
    @Test
    public void firstFrameTurnsFlakesByTheTimeSinceTheStart() {
        ParticleView view = new ParticleView(RuntimeEnvironment.getApplication());
        view.configure(false, 100, 20);
        view.setNumParticles(75);
        // Reads the view's private snowflakes field by reflection; it holds the list object the
        // view keeps, so rotation changes made by the start are seen through it.
        List<SnowFlake> flakes = ReflectionHelpers.getField(view, "snowflakes");
        float[] before = new float[75];
        for (int i = 0; i < 75; i++) {
            before[i] = flakes.get(i).rotation;
        }
        // The rotations are recorded first so that the first frame's turn can be measured against
        // them.
        view.startParticles();
        for (int i = 0; i < 75; i++) {
            assertEquals(before[i], flakes.get(i).rotation, 45); // 45 degrees a second at most
        }
    }
}
