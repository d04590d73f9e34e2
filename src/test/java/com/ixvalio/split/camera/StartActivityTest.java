package com.ixvalio.split.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.utils.SaveImage;
import com.utils.StaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startsToHomeScreenWithResumeOnlyForASavedStory() throws Exception {
        StartActivity activity = StartActivityLauncher.start().get();
        for (int id : new int[] {R.id.new_story, R.id.view_gallery, R.id.rate_btn, R.id.more_btn})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.resume_btn).getVisibility());

        File resume = new File(SaveImage.getDirectoryPath(activity, StaticUtils.resumeFolder), "Split1.cjpg");
        assertTrue(resume.createNewFile());
        activity = StartActivityLauncher.start().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resume_btn).getVisibility());
    }
}
