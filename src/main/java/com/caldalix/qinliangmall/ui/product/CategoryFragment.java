/*
 * Shows a two-column grid of products beside a vertical list of categories, with a search box
 * above, and pages through results with pull-to-refresh and load-more. Every fetch sends the
 * current cateid, keyword and page to Api.getProductList; refresh resets the page and replaces the
 * grid, while loadMore advances it and appends. Choosing a category clears the keyword, searching
 * clears the category, and cancelling a search restores the last chosen category, so the two
 * filters are never both non-empty. The categories are fetched once when the view is created, with
 * an all-products entry of empty id put first. A static helper copies an input stream into a file.
 */
package com.caldalix.qinliangmall.ui.product;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Page;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.order.itemtype.OrderMultipleItem;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;
import com.caldalix.qinliangmall.view.SpaceItemDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 产品列表分类tab界面
 */
@ContentView(R.layout.fragment_category_main)
public class CategoryFragment extends BaseFragment {
    /**
     * Filters sent with every product request; an empty cateid is the id the prepended
     * all-products entry carries.
     */
    private String cateid = "";
    private String keyword = "";
    /**
     * Shared paging cursor: refresh and the category and cancel handlers reset it, loadMore
     * advances it, and a failed load-more steps it back.
     */
    private Page page;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.recycleView)
    private RecyclerView recycleView;
    @ViewInject(R.id.first_category)
    private LinearLayout first_category;
    @ViewInject(R.id.edit_search)
    private EditText edit_search;
    @ViewInject(R.id.tv_cancle)
    private TextView tv_cancle;
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    private ProductListAdapter adapter;
    private TextView tv_notice;
    /**
     * Error text from the latest product request, shown in the empty view; it stays null when that
     * reply succeeded.
     */
    private String message;
    /**
     * Holds every category from the reply plus the prepended entry, including those with id -1
     * that get no row; click tags index this list.
     */
    private List<Product> productClassfies;
    /**
     * The category last tapped, which cancelClick restores after a search.
     */
    private String lastCateid = "";
    /**
     * These three lists stay parallel, with one entry per displayed row, so setSelectStyle can
     * style row n in each.
     */
    private List<TextView> categoryTitles;
    private List<View> categoryViews;
    private List<View> categoryFlags;
    private List<Product> productList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        centerTitle.setText("分类");
        iv_back.setVisibility(View.GONE);
        page = new Page();
        ViewUtils.setDrawableBgColor(edit_search, getResources().getColor(R.color.colorNewTime), 3,
                getResources().getColor(R.color.colorWhite), Utils.dip2px(context, 16));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recycleView.setLayoutManager(gridLayoutManager);
        recycleView.addItemDecoration(new SpaceItemDecoration(15));
        // The adapter starts empty; the refresh at the end of initView fills it.
        adapter = new ProductListAdapter(context, new ArrayList<>());
        recycleView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recycleView);
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Unlike the search button, the keyboard's search action also runs with an empty
                // keyword, which refreshes with neither filter; returning true consumes the
                // action, and other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hidekeyBoard();
                    keyword = edit_search.getEditableText().toString();
                    cateid = "";
                    refresh();
                    flag = true;
                }
                return flag;
            }
        });
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    tv_cancle.setVisibility(View.INVISIBLE);
                } else {
                    tv_cancle.setVisibility(View.VISIBLE);
                }
            }
        });
        // The first refresh runs with empty cateid and keyword, matching the all-products entry
        // that setSelectStyle(0) later highlights.
        addLeftCategory();
        refresh();
    }

    private void addLeftCategory() {
        Api.getProductClassify(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Gson gson = new Gson();
                    productClassfies = gson.fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Product>>() {
                    }.getType());
                    // The all-products entry is prepended only to a non-empty list; with an empty
                    // list setSelectStyle(0) throws into the catch below, and a null list throws
                    // at size(), so the column stays empty.
                    if (productClassfies != null && productClassfies.size() > 0) {
                        Product product = new Product();
                        product.setTitle("所有商品");
                        product.setId("");
                        productClassfies.add(0, product);
                    }
                    // Clearing the column and recreating the three lists keeps rows and lists
                    // matching if this callback runs again.
                    first_category.removeAllViews();
                    categoryViews = new ArrayList<>();
                    categoryTitles = new ArrayList<>();
                    categoryFlags = new ArrayList<>();
                    for (int i = 0; i < productClassfies.size(); i++) {
                        View categoryItemView = LayoutInflater.from(context).inflate(R.layout.category_first_item, null);
                        RelativeLayout rl_category_bg = (RelativeLayout) categoryItemView.findViewById(R.id.rl_category_bg);
                        View left_flag = categoryItemView.findViewById(R.id.left_flag);
                        TextView tv = (TextView) categoryItemView.findViewById(R.id.tv_categoryName);
                        // The tag is the position in productClassfies, while styling needs the
                        // position among displayed rows; these differ once an id -1 entry is
                        // skipped, for example entry 2 becomes row 1 when entry 1 is skipped, so
                        // the listener uses indexOf for styling and the tag for the id.
                        rl_category_bg.setTag(i);
                        rl_category_bg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int i = (int) v.getTag();
                                setSelectStyle(categoryViews.indexOf(v));
                                page.setFirstPage();
                                loading_layout.setVisibility(View.VISIBLE);
                                // Tapping a category drops any search keyword and remembers the
                                // category for cancelClick.
                                keyword = "";
                                cateid = productClassfies.get(i).getId();
                                lastCateid = cateid;
                                recycleView.removeAllViews();
                                refresh();
                            }
                        });
                        Product product = productClassfies.get(i);
                        // Entries with id -1 still get a view and listener built, but are left out
                        // of the column and the style lists.
                        if (!product.getId().equals("-1")) {
                            tv.setText(product.getTitle());
                            categoryViews.add(rl_category_bg);
                            categoryTitles.add(tv);
                            categoryFlags.add(left_flag);
                            first_category.addView(categoryItemView);
                        }
                    }
                    setSelectStyle(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets every row to the unselected colours, then marks one row; index counts displayed rows,
     * not productClassfies entries.
     */
    private void setSelectStyle(int index) {
        for (View view : categoryViews) {
            view.setBackgroundColor(getResources().getColor(R.color.colorDividerGrey));
        }
        for (TextView tv : categoryTitles) {
            tv.setTextColor(getResources().getColor(R.color.colorNewTitle));
        }
        for (View v : categoryFlags) {
            v.setVisibility(View.GONE);
        }
        categoryViews.get(index).setBackgroundColor(getResources().getColor(R.color.colorWhite));
        categoryTitles.get(index).setTextColor(getResources().getColor(R.color.colorOrderRed));
        categoryFlags.get(index).setVisibility(View.VISIBLE);

    }

    /**
     * 重置数据源
     */
    private void refresh() {
        page.setFirstPage();
        getProductList(true);
    }

    /**
     * 更多产品信息
     */
    private void loadMore() {
        // Advances the page before the request; a failed request steps it back.
        page.nextPage();
        getProductList(false);
    }

    /**
     * 获取产品列表
     */
    private void getProductList(final boolean isRefresh) {
        message = null;
        Api.getProductList(cateid, 1, keyword, page, "", new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The message is cleared before each request and only set on failure, so an
                    // earlier error text does not show on a later empty list.
                    if (!JsonParser.getResult(result).isSuccess()) {
                        message = JsonParser.getResult(result).getMsg();
                    }
                    List<MultiItemEntity> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // productList is replaced by each response, so its size describes only the
                    // latest batch.
                    productList = gson.fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Product>>() {
                    }.getType());
                    for (Product product : productList) {
                        list.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_1, product));
                    }
                    // A refresh replaces the data and scrolls to the top even when the batch is
                    // empty; a load-more appends only a non-empty batch.
                    if (isRefresh) {
                        adapter.setNewData(list);
                        recycleView.scrollToPosition(0);
                    } else {
                        if (productList.size() > 0) {
                            adapter.addData(list);
                        }
                    }
                    // A batch shorter than the page size ends paging: with a page size of 10, 7
                    // items end it, while exactly 10 lets another load run, which may come back
                    // empty and end it then.
                    if (productList.size() < page.getPageSize()) {
                        //第一页如果不够一页就不显示没有更多数据布局
                        adapter.loadMoreEnd(isRefresh);
                    } else {
                        adapter.loadMoreComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed refresh leaves the grid as it was; a failed load-more rewinds the
                    // page, so a retry asks for the same page.
                    if (!isRefresh) {
                        page.prevPage();
                        adapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (!isRefresh) {
                    page.prevPage();
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Clears the pull-to-refresh spinner and the loading overlay that the category and
                // cancel handlers show.
                swipeRefreshLayout.setRefreshing(false);
                loading_layout.setVisibility(View.GONE);
                // The empty view is set again after every request; an error message from the
                // latest request replaces its notice text, otherwise the notice keeps the layout's
                // own text.
                adapter.setEmptyView(R.layout.include_empty_view, recycleView);
                tv_notice = (TextView) adapter.getEmptyView().findViewById(R.id.tv_notice);
                if (!TextUtils.isEmpty(message)) {
                    tv_notice.setText(message);
                }
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void hidekeyBoard() {
        InputMethodManager imm = (InputMethodManager) edit_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(edit_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Event(R.id.tv_search)
    private void searchClick(View view) {
        hidekeyBoard();
        keyword = edit_search.getEditableText().toString();
        // An empty box is rejected with a toast and leaves the current filters and list untouched.
        if (!TextUtils.isEmpty(keyword)) {
            cateid = "";
            refresh();
        } else {
            showToast("输入内容不能为空！");
        }
    }

    @Event(R.id.tv_cancle)
    private void cancleClick(View view) {
        hidekeyBoard();
        // Restores the category shown before the search, or all products if none was tapped, since
        // lastCateid starts empty.
        edit_search.setText("");
        edit_search.setHint("请输入你要搜索的内容");
        page.setFirstPage();
        loading_layout.setVisibility(View.VISIBLE);
        keyword = "";
        cateid = lastCateid;
        refresh();
    }

    /**
     * 把输入流中的数据写入文件
     */
    public static void writeBytesToFile(InputStream is, File file) throws IOException {
        FileOutputStream fos = null;
        try {
            // Copies in 2048-byte chunks until read returns -1; the input stream is not closed
            // here and stays the caller's to close.
            byte[] data = new byte[2048];
            int nbread = 0;
            fos = new FileOutputStream(file);
            while ((nbread = is.read(data)) > -1) {
                fos.write(data, 0, nbread);
            }
        } catch (Exception ex) {
            // Read and write errors are printed, then rethrown, so the caller can tell a partial
            // file from a complete one.
            ex.printStackTrace();
            throw ex;
        } finally {
            // fos stays null when the file could not be opened, and then there is nothing to
            // close.
            if (fos != null) {
                fos.close();
            }
        }
    }
}
