/*
 * Connects DrawerActivity to its inflated layout: the constructor finds the drawer layout, app
 * title, separator, version label and list under source, stores them in the activity's fields and
 * attaches click handlers that call versionClicked and drawerListClicked. unbind reverses this,
 * nulling those fields and detaching both listeners, and may run only once per binding.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import com.obvono.learningtools.geometry.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DrawerActivity_ViewBinding implements Unbinder {
  public DrawerActivity target;

  public View versionLabelView;

  public View drawerListView;

  @UiThread
  public DrawerActivity_ViewBinding(final DrawerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description names the field and
    // method that needed it.
    view = Utils.findRequiredView(source, R.id.version_label, "field 'versionLabel' and method 'versionClicked'");
    target.versionLabel = Utils.castView(view, R.id.version_label, "field 'versionLabel'", TextView.class);
    versionLabelView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the current one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.versionClicked();
      }
    });
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.appTitle = Utils.findRequiredViewAsType(source, R.id.app_title, "field 'appTitle'", TextView.class);
    target.appTitleSep = Utils.findRequiredView(source, R.id.app_title_sep, "field 'appTitleSep'");
    // Only the list position is forwarded; the clicked view and the row id are dropped.
    view = Utils.findRequiredView(source, R.id.drawer_list, "field 'drawerList' and method 'drawerListClicked'");
    target.drawerList = Utils.castView(view, R.id.drawer_list, "field 'drawerList'", ListView.class);
    drawerListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.drawerListClicked(position);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawerActivity target = this.target;
    // target doubles as the bound flag, so a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionLabel = null;
    target.drawerLayout = null;
    target.appTitle = null;
    target.appTitleSep = null;
    target.drawerList = null;

    // Listeners are removed from the saved views so they no longer call into the activity.
    versionLabelView.setOnClickListener(null);
    versionLabelView = null;
    ((AdapterView<?>) drawerListView).setOnItemClickListener(null);
    drawerListView = null;
  }
}
