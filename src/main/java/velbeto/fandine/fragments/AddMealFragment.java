/*
 * Lets the user browse and search the current restaurant's dishes stored locally with LitePal and
 * pass picks on through the adapter. initView shows the full dish list, and each change to the
 * search text runs a new query that replaces the adapter data. The side bar scrolls to the first
 * dish in the tapped letter section. onAttach captures the host as an OrderManagerInterface before
 * initView hands it to the adapter.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.adapter.DishAdapter;
import velbeto.fandine.db.model.DishModel;
import velbeto.fandine.helpers.LinearLayoutManagerWithSmoothScroller;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.views.DividerItemDecoration;
import velbeto.fandine.views.SideBar;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import org.litepal.crud.DataSupport;

public class AddMealFragment extends BaseFragment {
    private EditText et_search;
    private ImageView iv_clear;
    private RecyclerView recyclerView;
    private DishAdapter dishAdapter;
    private SideBar sideBar;

    /**
     * Set only when the host context implements the interface; otherwise null is passed to the
     * adapter.
     */
    private OrderEditFragment.OrderManagerInterface orderManagerInterface;

    @Override
    protected void initView(Bundle savedInstanceState) {
        et_search = (EditText) mRootView.findViewById(R.id.et_search);
        et_search.requestFocus();

        iv_clear = (ImageView) mRootView.findViewById(R.id.iv_clear);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        sideBar = (SideBar) mRootView.findViewById(R.id.sideBar);


        dishAdapter = new DishAdapter(recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, 16));
        recyclerView.setAdapter(dishAdapter);
        LinearLayoutManagerWithSmoothScroller layoutManager = new LinearLayoutManagerWithSmoothScroller(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The sticky header decoration takes its section headers from dishAdapter.
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(dishAdapter));
        dishAdapter.setOrderManagerInterface(orderManagerInterface);

        sideBar.setSectionIndexer(new SideBar.SectionIndexer() {
            @Override
            public void onIndexClicked(String letter) {
                // The section of each dish is the first character of its shortcut when it lies in
                // 'a'..'z', else '#'. It is compared to the tapped letter ignoring case. So "hgr"
                // matches "H", while "Hgr", an empty shortcut or a null shortcut all fall under
                // '#'. Only the first match scrolls; no match leaves the list where it is.
                List<DishModel> data = dishAdapter.getData();
                for (int i = 0, size = data.size(); i < size; i++) {
                    DishModel dishModel = data.get(i);
                    char item = '#';
                    if (!TextUtils.isEmpty(dishModel.getMenu_name_cn_shortcut())) {
                        item = dishModel.getMenu_name_cn_shortcut().charAt(0);
                        if (item < 'a' || item > 'z')
                            item = '#';
                    }
                    if (String.valueOf(item).equalsIgnoreCase(letter)) {
                        recyclerView.smoothScrollToPosition(i);
                        return;
                    }
                }
            }
        });

        // Loads every stored dish whose restaurantId equals the current restaurant's id.
        List<DishModel> dishModels = DataSupport.where("restaurantId=?", AuthService.getInstance().getCurrentRestaurant().get_id()).find(DishModel.class);
        dishAdapter.setData(dishModels);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_addmeal;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OrderEditFragment.OrderManagerInterface) {
            orderManagerInterface = (OrderEditFragment.OrderManagerInterface) context;
        }
    }

    @Override
    protected void setListener() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                List<DishModel> dishModels;
                // Empty text restores the full list. Otherwise the text is matched anywhere in the
                // Chinese name, English name or shortcut: typing "ji" matches "xiaoji". Any '%' or
                // '_' in the typed text still acts as a LIKE wildcard.
                if (TextUtils.isEmpty(charSequence)) {
                    dishModels = DataSupport.where("restaurantId=?", AuthService.getInstance().getCurrentRestaurant().get_id()).find(DishModel.class);
                } else {
                    dishModels = DataSupport.where("restaurantId=? and ( name_cn like ?  or name_en like ? or menu_name_cn_shortcut like ? ) ",
                            AuthService.getInstance().getCurrentRestaurant().get_id(),
                            "%" + charSequence.toString() + "%",
                            "%" + charSequence.toString() + "%",
                            "%" + charSequence.toString() + "%")
                            .find(DishModel.class);
                }
                dishAdapter.setData(dishModels);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the box holds text.
                iv_clear.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which reloads the full list, and
                // afterTextChanged, which hides this button.
                et_search.setText("");
            }
        });
    }
}
