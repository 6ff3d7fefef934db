/*
 * Creates five known view model types from one string argument, which is parsed as a boolean or a
 * long depending on the requested class. Any other class is passed on to NewInstanceFactory, which
 * uses a no-argument constructor.
 */
package net.soltarel.littlefairy.ui.custom;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.EventDetailViewModel;
import app.viewmodel.EventEditViewModel;
import app.viewmodel.EventTextViewModel;
import app.viewmodel.VisitListViewModel;
import app.viewmodel.VoiceNoteViewModel;

public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private Application application;
    private String argument;

    public ViewModelFactory(Application application, String argument) {
        super();
        this.application = application;
        this.argument = argument;
    }

    @Override
    public ViewModel create(Class modelClass) {
        if (modelClass == VisitListViewModel.class) {
            // parseBoolean yields true only for "true" in any letter case; any other string, or
            // null, gives false.
            return new VisitListViewModel(Boolean.parseBoolean(argument));
        }
        if (modelClass == EventTextViewModel.class) {
            // The argument must be a decimal long such as "42"; anything else, including null,
            // throws NumberFormatException here and in the parseLong calls below.
            return new EventTextViewModel(Long.parseLong(argument));
        }
        if (modelClass == VoiceNoteViewModel.class) {
            return new VoiceNoteViewModel(Long.parseLong(argument));
        }
        if (modelClass == EventDetailViewModel.class) {
            return new EventDetailViewModel(Long.parseLong(argument));
        }
	    if (modelClass == EventEditViewModel.class) {
		    return new EventEditViewModel(Long.parseLong(argument));
	    }
	    return super.create(modelClass);
    }
}
