package com.intuit.mobilelib.imagecapture.fragment;

import androidx.fragment.app.Fragment;

import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.common.root.ControllerCompositionRoot;

/**
 * Gives each capture fragment its own controller-scoped composition root, made on first use.
 */
public class BaseFragment extends Fragment {
    private ControllerCompositionRoot compositionRoot;

    public ControllerCompositionRoot getCompositionRoot() {
        if (compositionRoot == null) {
            compositionRoot = new ControllerCompositionRoot(ImageCaptureInitializer.getCompositionRoot(), requireActivity(), this);
        }
        return compositionRoot;
    }
}
