/*
 * Binds MenusActivity's tabLayout and viewPager fields to the views with ids tabLayout and
 * viewpager in the source. Each view is looked up as required and cast through the ButterKnife
 * finder, and reset nulls both fields again.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

public class MenusActivity$$ViewInjector<T extends velbeto.fandine.activities.MenusActivity> extends Object
  implements ButterKnife.Injector<T>
{

  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    View view1 = (View)finder.findRequiredView(source, R.id.tabLayout, "field 'tabLayout'");
    target.tabLayout = ((TabLayout)finder.castView(view1, R.id.tabLayout, "field 'tabLayout'"));
    View view2 = (View)finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = ((ViewPager)finder.castView(view2, R.id.viewpager, "field 'viewPager'"));
  }

  public void reset(T target)
  {
    target.tabLayout = null;
    target.viewPager = null;
  }
}
