/*
 * Holds the views of the signal qualifier layout and ties them to a SignalQualifierViewModel. The
 * view model and lifecycle owner may be set in either order; each setter calls observe, which
 * starts LiveData observers only once both are present. From then on the timer and result texts
 * follow the view model. The root's visibility follows it a frame later, and a tap anywhere on the
 * root calls finishSignal.
 */
package br.com.zenlato.smartTruco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.lifecycle.LifecycleOwner;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;
import br.com.zenlato.smartTruco.ui.view.SignalQualifierCircle;
import br.com.zenlato.smartTruco.viewmodel.SignalQualifierViewModel;
import br.com.zenlato.widget.CircleImageView;

/**
 * The binding of fragment_signal_qualifier.xml, as the data-binding generator would make it: the
 * views with an id, and the view model whose visibility, timer and result texts are shown once a
 * lifecycle owner is set; a tap on the qualifier finishes the signal being made.
 */
public class FragmentSignalQualifierBinding {

    /**
     * The inflated layout, or the parent itself when inflate was asked to attach, since
     * LayoutInflater then returns the parent.
     */
    private final View root;
    public final SignalQualifierCircle qualifierCircle;
    public final CircleImageView profile;
    public final CustomTextView resultText;
    public final Space timerTextGuideSpace;
    public final ImageView timerTextBackground;
    public final CustomTextView timerText;

    private SignalQualifierViewModel viewModel;
    private LifecycleOwner lifecycleOwner;

    /**
     * Views are looked up once by id; an id the layout lacks leaves its field null rather than
     * throwing.
     */
    private FragmentSignalQualifierBinding(View root) {
        this.root = root;
        qualifierCircle = root.findViewById(R.id.qualifierCircle);
        profile = root.findViewById(R.id.profile);
        resultText = root.findViewById(R.id.resultText);
        timerTextGuideSpace = root.findViewById(R.id.timerTextGuideSpace);
        timerTextBackground = root.findViewById(R.id.timerTextBackground);
        timerText = root.findViewById(R.id.timerText);
    }

    public static FragmentSignalQualifierBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                         boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_signal_qualifier, parent, attachToParent);
        return new FragmentSignalQualifierBinding(root);
    }

    public View getRoot() {
        return root;
    }

    public SignalQualifierViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(SignalQualifierViewModel viewModel) {
        this.viewModel = viewModel;
        observe();
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        observe();
    }

    private void observe() {
        // Each call that finds both set registers a fresh set of observers and replaces the click
        // listener.
        if (viewModel == null || lifecycleOwner == null) {
            return;
        }
        // Visibility is applied on the next frame, as bindings are: the fragment's own observer
        // sees the change first and animates it.
        viewModel.visibilityState().observe(lifecycleOwner, visible ->
                root.post(() -> root.setVisibility(Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE)));
        // The whole root is the tap target, and the lambda reads the viewModel field at tap time.
        root.setOnClickListener(v -> viewModel.finishSignal());
        // Texts are set as each value arrives, with no post, unlike visibility.
        viewModel.timerTextState().observe(lifecycleOwner, text -> timerText.setText(text));
        viewModel.resultTextState().observe(lifecycleOwner, text -> resultText.setText(text));
    }
}
