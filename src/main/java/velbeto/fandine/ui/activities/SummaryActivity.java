/*
 * Shows a restaurant's check summary fetched from the order API and lets the user print it on the
 * current cashier printer. onCreate resolves the restaurant id, prepares the list and starts
 * getSummary. When the response arrives it is stored in the summary field and a new BillAdapter is
 * built from that field. The adapter flattens dine-in and takeout order details into one row list,
 * using null placeholders for the header, section titles, column headers, section totals and the
 * footer. The print menu item checks for a current printer, its first usage and a loaded summary,
 * then offers a confirm dialog that turns the summary into printer bytes and sends them through
 * PrinterService.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.api.model.SummaryResponse;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.OrderSummary;
import velbeto.fandine.model.Printer;
import velbeto.fandine.service.printer.DataSendListener;
import velbeto.fandine.service.printer.PrintCommandFormatter;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.utils.ViewUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is for Check Summary.
 */
public class SummaryActivity extends BaseActivity {

    private BillAdapter billAdapter;
    /**
     * Resolved once in onCreate and then carried across recreation through the saved state under
     * RESTAURANT_ID.
     */
    private String restaurant_id;
    protected static final String RESTAURANT_ID = "restaurant_id";
    private RecyclerView my_recycler_view;
    /**
     * Null until the first response arrives. The adapter reads it to build and bind every row, and
     * the print action refuses to run while it is null.
     */
    private SummaryResponse summary;
    private ProgressBar pb_loading;

    /**
     * initRecyclerView has to run before getSummary, because getSummary immediately changes
     * pb_loading and its response handler sets the adapter on my_recycler_view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A fresh start takes the id from the logged-in user's current restaurant. A recreated
        // activity reuses the id written by onSaveInstanceState, so the same restaurant is queried
        // again.
        if (savedInstanceState == null) {
            // get restaurant Id
            restaurant_id = AuthService.getInstance().getUser().getCurrent_restaurant_id();
        } else {
            // retrieve values from savedInstanceState
            restaurant_id = savedInstanceState.getString(RESTAURANT_ID);
        }

        // set title
        getSupportActionBar().setTitle(R.string.summary);

        // initialize RecyclerView
        initRecyclerView();

        //get the Summary
        getSummary(restaurant_id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save values to savedInstanceState
        outState.putString(RESTAURANT_ID, restaurant_id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // save values to savedInstanceState
        savedInstanceState.putString(RESTAURANT_ID, restaurant_id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_summary, menu);
        menu.findItem(R.id.action_print)
                .setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Printing passes three gates in order: a printer must be configured, its first usage must
        // be CASHIER, and the summary must have loaded. Each failed gate shows its own dialog or
        // toast instead.
        if (item.getItemId() == R.id.action_print) {
            if (PrinterService.create().getCurrentPrinter() == null) {
                // not has printer setting
                buildDialogPrintSetting().show();
            } else {
                // Only the first entry of getUsages() is compared, so that list must be non-empty.
                // A printer whose list starts with CASHIER passes even if it has other usages.
                if (!PrinterService.create().getCurrentPrinter().getUsages().get(0).getUsage().equals("CASHIER")) {
                    // not cashier
                    buildDialogNotCashierPrintSetting().show();
                } else if (summary == null){
                    // The menu is available before the request completes, so this stops the
                    // confirm dialog from formatting a null summary.
                    Toast.makeText(this, R.string.summary_is_loading, Toast.LENGTH_SHORT).show();
                } else {
                    buildDialogConfirmPrintSummary().show();
                }

            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void initRecyclerView() {
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        my_recycler_view = (RecyclerView) findViewById(R.id.my_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        my_recycler_view.setLayoutManager(linearLayoutManager);
        my_recycler_view.setNestedScrollingEnabled(false);
    }

    protected void getSummary(String restaurantId) {
        pb_loading.setVisibility(View.VISIBLE);
        // The request runs on the IO scheduler and delivers results on the main thread, so the
        // callbacks can touch views directly.
        HttpClient.getInstance().orderApiService.getSummary(restaurantId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SummaryResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error hides the progress bar and shows a hint. summary keeps its
                        // previous value, so printing stays blocked if nothing has loaded yet.
                        pb_loading.setVisibility(View.GONE);
                        Utils.showErrorHint(e);
                    }

                    @Override
                    public void onNext(SummaryResponse response) {
                        pb_loading.setVisibility(View.GONE);
                        // The field must be assigned before the adapter is created, because the
                        // BillAdapter constructor builds its rows from it. Each response replaces
                        // the whole adapter rather than updating the old one.
                        summary = response;
                        billAdapter = new BillAdapter();
                        my_recycler_view.setAdapter(billAdapter);
                    }
                });
    }

    /**
     * Row positions drive everything in this adapter. items holds real OrderSummary objects only
     * at order rows, and the two end markers tell getItemViewType and onBindViewHolder which
     * dine-in or takeout cell sits at any other position.
     */
    private class BillAdapter extends RecyclerView.Adapter {

        /**
         * These are arbitrary distinct view type ids that link getItemViewType to
         * onCreateViewHolder. Their numeric values carry no ordering.
         */
        private final static int CELL_TYPE_HEADER = 0;
        private final static int CELL_TYPE_FOOTER = 5;
        private final static int CELL_TYPE_SECTION = 1;
        private final static int CELL_TYPE_SECTIONED_HEADER = 2;
        private final static int CELL_TYPE_ITEM = 3;
        private final static int CELL_TYPE_SECTION_TOTAL = 4;

        private List<OrderSummary> items = new ArrayList<>();
        /**
         * Index of the dine-in section total row, which is 3 plus the number of dine-in orders. It
         * stays 0 until getSummaryItems fills a dine-in section.
         */
        private int position_dine_in_ends = 0;
        /**
         * Index of the takeout section total row, set the same way once a takeout section is
         * added.
         */
        private int position_takeout_ends = 0;

        public BillAdapter() {
            items = getSummaryItems();
        }

        /**
         * Worked layout with 2 dine-in orders and 1 takeout order: 0 header, 1 section title, 2
         * column header, 3 and 4 orders, 5 dine-in total (position_dine_in_ends = 5), 6 section
         * title, 7 column header, 8 order, 9 takeout total (position_takeout_ends = 9), 10 footer,
         * for 11 rows. A section with no orders adds no rows.
         */
        private List<OrderSummary> getSummaryItems() {
            List<OrderSummary> list = new ArrayList<>();
            // add header
            list.add(0, null);
            // add Dine-in
            if (summary.getDine_in().getOrder_details().size() > 0) {
                list.add(null);
                list.add(null);
                list.addAll(summary.getDine_in().getOrder_details());
                // The index is taken before the total placeholder is appended, so it is that
                // placeholder's position. The same holds for position_takeout_ends.
                position_dine_in_ends = list.size();
                list.add(null);
            }
            // add Take-out
            if (summary.getTakeout().getOrder_details().size() > 0) {
                list.add(null);
                list.add(null);
                list.addAll(summary.getTakeout().getOrder_details());
                position_takeout_ends = list.size();
                list.add(null);
            }
            // add footer
            list.add(null);
            return list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type not listed, which means CELL_TYPE_ITEM, falls to the default order row
            // layout.
            switch (viewType) {
                case CELL_TYPE_HEADER:
                    View view_head = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_summary, parent, false);
                    return new HeaderViewHolder(view_head);
                case CELL_TYPE_SECTION:
                    View view_section = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_summary, parent, false);
                    return new SectionSummaryHolder(view_section);
                case CELL_TYPE_SECTIONED_HEADER:
                    View view_section_head = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_header_summary, parent, false);
                    return new SectionHeaderHolder(view_section_head);
                case CELL_TYPE_SECTION_TOTAL:
                    View view_section_total = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_total_summary, parent, false);
                    return new SectionTotalHolder(view_section_total);
                case CELL_TYPE_FOOTER:
                    View view_footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_summary, parent, false);
                    return new FooterViewHolder(view_footer);
                default:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_summary_item, parent, false);
                    return new ItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Only order rows read items.get(position), so the null placeholders are never
            // dereferenced.
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                initItems(items.get(position), itemHolder);
            } else if (holder instanceof SectionHeaderHolder) {
                SectionHeaderHolder sectionHeaderHolder = (SectionHeaderHolder) holder;
            } else if (holder instanceof SectionSummaryHolder) {
                SectionSummaryHolder sectionSummaryHolder = (SectionSummaryHolder) holder;
                // Using the example layout, section titles sit at 1 and 6 with
                // position_dine_in_ends = 5. Position 1 is below 5 and gets the dine-in label,
                // while position 6 is 5 or more and gets the takeout label.
                if (position >= position_dine_in_ends) {
                    initSectionSummary(sectionSummaryHolder, true);
                } else {
                    initSectionSummary(sectionSummaryHolder, false);
                }
            } else if (holder instanceof SectionTotalHolder) {
                SectionTotalHolder sectionTotalHolder = (SectionTotalHolder) holder;
                // Using the example layout, totals sit at 5 and 9. The test is strict, so 5 > 5 is
                // false and shows dine-in figures, while 9 > 5 shows takeout figures.
                if (position > position_dine_in_ends) {
                    initSectionTotal(sectionTotalHolder, true);
                } else {
                    initSectionTotal(sectionTotalHolder, false);
                }
            } else if (holder instanceof HeaderViewHolder) {
                initHeader((HeaderViewHolder) holder);
            } else {
                // Any holder not matched above is cast to FooterViewHolder, which matches
                // onCreateViewHolder's set of types.
                initFooter((FooterViewHolder) holder);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The header and footer are checked first so the last position is always the footer,
            // whatever the end markers hold.
            if (position == 0) {
                return CELL_TYPE_HEADER;
            } else if (position == getItemCount() - 1) {
                return CELL_TYPE_FOOTER;
            } else {
                if (position == 1) {
                    return CELL_TYPE_SECTION;
                } else if (position == 2 || position == position_dine_in_ends + 2) {
                    return CELL_TYPE_SECTIONED_HEADER;
                } else if (position == position_dine_in_ends || position == position_takeout_ends) {
                    return CELL_TYPE_SECTION_TOTAL;
                } else if (position == position_dine_in_ends + 1 || position == position_takeout_ends + 1) {
                    return CELL_TYPE_SECTION;
                } else
                    return CELL_TYPE_ITEM;
            }
        }

        /**
         * The chosen label is inserted into the shared section_title format string.
         */
        private void initSectionSummary(SectionSummaryHolder holder, boolean isTakeout) {
            if (isTakeout) {
                holder.tv_section_title.setText(String.format(getString(R.string.section_title), getString(R.string.takeout_delivery_payments)));
            } else {
                holder.tv_section_title.setText(String.format(getString(R.string.section_title), getString(R.string.dinein_preorder_payments)));
            }
        }

        private void initSectionTotal(SectionTotalHolder holder, boolean isTakeout) {

            if (isTakeout) {
                holder.tv_check.setText(getString(R.string.total));
                // Values are shown with two decimals and a leading space, using the default
                // locale's decimal separator.
                holder.tv_tips.setText(String.format(" %.2f", summary.getTakeout().getTips()));
                holder.tv_total.setText(String.format(" %.2f", summary.getTakeout().getSplit_payment_going_to_restaurant()));
            } else {
                holder.tv_check.setText(getString(R.string.total));
                holder.tv_tips.setText(String.format(" %.2f", summary.getDine_in().getTips()));
                holder.tv_total.setText(String.format(" %.2f", summary.getDine_in().getSplit_payment_going_to_restaurant()));
            }
        }

        /**
         * Fills the restaurant name, optional address and phone, and the date and time line from
         * the response.
         */
        private void initHeader(HeaderViewHolder holder) {

            holder.tv_title.setText(summary.getRestaurant().getRestaurant_name());
            // When the response has no address object, the address line is hidden instead of
            // showing a blank template.
            if (summary.getRestaurant().getAddresses() != null) {
                holder.tv_addr.setText(getString(R.string.address_template, Utils.getFormattedAddress(
                        summary.getRestaurant().getAddresses().getAddress1(),
                        summary.getRestaurant().getAddresses().getCity())));
            } else {
                holder.tv_addr.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(summary.getRestaurant().getOfficialPhone())) {
                holder.tv_tel.setVisibility(View.GONE);
            } else {
                // Visibility is set in both branches, so a header view that was hidden before
                // shows the phone again if it is rebound.
                holder.tv_tel.setVisibility(View.VISIBLE);
                holder.tv_tel.setText(getString(R.string.tel_template, summary.getRestaurant().getOfficialPhone()));
            }

            // The date comes from query_time_start after Utils.turnServerTimeToLocal. Both the
            // date and the time fall back to an empty string when that value is null or empty.
            holder.tv_date.setText(getString(R.string.date_template, getDate(summary.getQuery_time_start())));
            holder.tv_time.setText(getString(R.string.time_template, getTime(summary.getQuery_time_start())));

        }

        private void initFooter(FooterViewHolder holder) {

            // The grand total uses the top-level tips and split_to_restaurant, not a sum of the
            // section rows.
            holder.tv_tips.setText(String.format(getString(R.string.price_format), summary.getTips()));
            holder.tv_total.setText(String.format(getString(R.string.price_format), summary.getSplit_to_restaurant()));
        }

        /**
         * The parameter named summary hides the activity's summary field, so inside this method it
         * is the single OrderSummary order row.
         */
        private void initItems(OrderSummary summary, ItemViewHolder holder) {

            holder.tv_check.setText(String.valueOf(summary.getOrder_no()));
            holder.tv_tips.setText(String.format(" %.2f", summary.getTips()));
            holder.tv_total.setText(String.format(" %.2f", summary.getSplit_payment_going_to_restaurant()));
        }

        private String getDate(String dateTime) {
            // TextUtils.isEmpty covers both null and "", so neither reaches the formatter.
            if (TextUtils.isEmpty(dateTime))
                return "";
            return DateFormat.format("yyyy-MM-dd", Utils.turnServerTimeToLocal(dateTime))
                    .toString();
        }

        private String getTime(String dateTime) {
            if (TextUtils.isEmpty(dateTime))
                return "";
            // The result is a 24-hour HH:mm string.
            return DateFormat.format("HH:mm", new Date().getTime())
                    .toString();
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_title;
            private TextView tv_addr;
            private TextView tv_tel;

            private TextView tv_date;
            private TextView tv_time;


            public HeaderViewHolder(View view) {
                super(view);
                tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_addr = (TextView) view.findViewById(R.id.tv_addr);
                tv_tel = (TextView) view.findViewById(R.id.tv_tel);
                tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
            }
        }

        /**
         * The titles are fixed text, so they are set once when the holder is created. Only the two
         * amounts change in initFooter.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {

            private View view;
            private TextView tv_section_title;
            private TextView tv_tips_title;
            private TextView tv_tips;
            private TextView tv_total_title;
            private TextView tv_total;

            public FooterViewHolder(View view) {
                super(view);
                this.view = view;
                // The footer reuses one included layout several times, so tv_title and tv_content
                // are looked up inside each container id to reach the right copy.
                tv_section_title = (TextView) view.findViewById(R.id.layout_section).findViewById(R.id.tv_section_title);
                tv_section_title.setText(String.format(getString(R.string.section_title), getString(R.string.grand_total)));

                tv_tips_title = (TextView) view.findViewById(R.id.layout_tips).findViewById(R.id.tv_title);
                tv_tips_title.setText(R.string.tips);
                tv_tips = (TextView) view.findViewById(R.id.layout_tips).findViewById(R.id.tv_content);
                if ("china".contains("china")) {
                    view.findViewById(R.id.layout_tips).setVisibility(View.GONE);
                }

                tv_total_title = (TextView) view.findViewById(R.id.layout_total).findViewById(R.id.tv_title);
                tv_total_title.setText(R.string.total_to_restaurant);
                tv_total = (TextView) view.findViewById(R.id.layout_total).findViewById(R.id.tv_content);
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_check;
            private TextView tv_tips;
            private TextView tv_total;

            public ItemViewHolder(View view) {
                super(view);
                tv_check = (TextView) view.findViewById(R.id.tv_check);
                tv_tips = (TextView) view.findViewById(R.id.tv_tips);
                tv_total = (TextView) view.findViewById(R.id.tv_total);
                if ("china".contains("china")) {
                    tv_tips.setVisibility(View.GONE);
                }
            }
        }

        class SectionTotalHolder extends RecyclerView.ViewHolder {
            private TextView tv_check;
            private TextView tv_tips;
            private TextView tv_total;

            /**
             * Total rows share the IDs of the order row layout but use the primary text color.
             */
            public SectionTotalHolder(View view) {
                super(view);
                tv_check = (TextView) view.findViewById(R.id.tv_check);
                tv_check.setTextColor(getResources().getColor(R.color.textColorPrimary));
                tv_tips = (TextView) view.findViewById(R.id.tv_tips);
                tv_tips.setTextColor(getResources().getColor(R.color.textColorPrimary));
                tv_total = (TextView) view.findViewById(R.id.tv_total);
                tv_total.setTextColor(getResources().getColor(R.color.textColorPrimary));
                if ("china".contains("china")) {
                    tv_tips.setVisibility(View.GONE);
                }
            }
        }

        class SectionHeaderHolder extends RecyclerView.ViewHolder {

            private TextView tv_tips;

            public SectionHeaderHolder(View view) {
                super(view);
                tv_tips = (TextView) view.findViewById(R.id.tv_tips);
                if ("china".contains("china")) {
                    tv_tips.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The title text depends on the position, so it is filled in initSectionSummary rather
         * than here.
         */
        class SectionSummaryHolder extends RecyclerView.ViewHolder {

            private TextView tv_section_title;

            public SectionSummaryHolder(View view) {
                super(view);
                tv_section_title = (TextView) view.findViewById(R.id.layout_section).findViewById(R.id.tv_section_title);
            }
        }
    }

    private Dialog buildDialogConfirmPrintSummary() {
        final Printer printer = PrinterService.create().getCurrentPrinter();
        // The message changes when the printer has exactly two usages and otherwise uses the
        // single-printer text.
        Dialog dialog = ViewUtils.buildDialogConfirm(this, getResources().getString(
                printer.getUsages().size() == 2 ? R.string.has_summary_printer_cashier_pass : R.string.has_summary_printer),
                getResources().getString(R.string.confirm),
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//confirm
                        // Integer.valueOf throws NumberFormatException if the printer size is not
                        // a decimal integer string. formatSummary reads the summary field at the
                        // moment of the click.
                        byte[] data = new PrintCommandFormatter(Integer.valueOf(printer.getSize())).formatSummary(summary);
                        // The callbacks report the outcome of sending, and this dialog has already
                        // returned by the time they run.
                        PrinterService.create().write(printer, data, new DataSendListener() {
                            @Override
                            public void sendSuccess() {
                                Toast.makeText(FanDineApplication.getAppContext(),
                                        getString(R.string.print_success, getString(R.string.grand_total)),
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void sendFailed(String errorMsg) {
                                // Any failure shows the shared print error dialog on this
                                // activity, and errorMsg is not shown to the user.
                                ViewUtils.showPrintErrorDialog(SummaryActivity.this);
                            }
                        });
                    }
                });
        return dialog;
    }

    /**
     * Answering yes opens PrinterSettingActivity. Answering no just closes the dialog.
     */
    private Dialog buildDialogPrintSetting() {
        return ViewUtils.buildDialogConfirm(this, getResources().getString(R.string.no_summary_printer),
                getResources().getString(R.string.yes),
                getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//confirm
                        // go to the print setting activity
                        Intent intent = new Intent(SummaryActivity.this, PrinterSettingActivity.class);
                        startActivity(intent);
                    }
                });
    }

    private Dialog buildDialogNotCashierPrintSetting() {
        // A notice with only an OK button, and no listener, so dismissing it does nothing else.
        return ViewUtils.buildDialogConfirm(this, getResources().getString(R.string.summary_no_cashier_printer),
                getResources().getString(android.R.string.ok),
                null,
                null);
    }
}
