/*
 * Gives the view pager one MenuFragment per row of the catalog cursor, using column 0 both as the
 * fragment's catalog and as the tab title. The cursor arrives through swapData, which notifies the
 * pager; until then getCount reports zero pages.
 */
package velbeto.fandine.activities;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MenuPagerAdapter extends FragmentStatePagerAdapter {

    public static final int COLPOS_CATALOG = 0;
    Cursor data;

    public MenuPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The shared cursor is repositioned for every call, so its position follows the most
        // recent request.
        data.moveToPosition(position);
        String catalog = data.getString(COLPOS_CATALOG);
        return MenuFragment.newInstance(catalog);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        data.moveToPosition(position);
        return data.getString(COLPOS_CATALOG);
    }

    public void swapData(Cursor cursor) {
        this.data = cursor;
        notifyDataSetChanged();
    }
}
