/*
 * Binds six views of a MainActivity, or of a subclass, to its public fields by resource id, and
 * clears those fields again. In inject, each field is bound in two steps: the finder first looks
 * the id up in source, then casts the view to the field's type, and the quoted field name is the
 * text used when either step fails. reset sets the same six fields back to null, so the activity
 * no longer holds those views.
 */
package com.dranelix.cantonesedictionary.presentation.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dranelix.cantonesedictionary.R;

public class MainActivity$$ViewInjector<T extends com.dranelix.cantonesedictionary.presentation.activity.MainActivity> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView call is a required lookup, so a layout missing any of the six ids stops
   * binding with an error rather than leaving a field null.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_container, "field 'main_container'");
    target.main_container = finder.castView(view, R.id.main_container, "field 'main_container'");
    view = finder.findRequiredView(source, R.id.char_list, "field 'char_list'");
    target.char_list = finder.castView(view, R.id.char_list, "field 'char_list'");
    view = finder.findRequiredView(source, R.id.result_list, "field 'result_list'");
    target.result_list = finder.castView(view, R.id.result_list, "field 'result_list'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progress_bar'");
    target.progress_bar = finder.castView(view, R.id.progress_bar, "field 'progress_bar'");
    view = finder.findRequiredView(source, R.id.empty_placeholder, "field 'empty_placeholder'");
    target.empty_placeholder = finder.castView(view, R.id.empty_placeholder, "field 'empty_placeholder'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Covers exactly the six fields set in inject; a field added there needs a matching null here.
   */
  @Override public void reset(T target) {
    target.main_container = null;
    target.char_list = null;
    target.result_list = null;
    target.progress_bar = null;
    target.empty_placeholder = null;
    target.toolbar = null;
  }
}
