/*
 * Holds the query state for a course list request: search fields, filter, sort and price codes,
 * and a page counter. The setters for login name, category and word turn null into an empty
 * string, while from, isPackage, sort and price are stored as given. The page counter starts at 1
 * and changes only through firstPage, nextPage and previousPage, and getPageOffset returns it as
 * text.
 */
package com.ixdalio.rx.network.course;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RequestCourseListQueryParameter {

    public static final String FILTER_ALL = "";
    public static final String FILTER_COURSE = "0";
    public static final String FILTER_PACKAGE = "1";

    public static final String SORT_ALL = "";
    public static final String SORT_NEW = "new";
    public static final String SORT_HOT = "hot";

    public static final String PRICE_ALL = "";
    public static final String PRICE_FREE = "free";
    public static final String PRICE_CHARGE = "charge";

    /**
     * These three markers are kept only in source, so they leave nothing in the compiled class;
     * they tag parameters such as those of setSort and setPrice.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SortType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PriceType {
    }


    private String loginName = "";
    private String categoryId = "";
    private String word = "";
    /**
     * Unlike the other text fields, from has no default and stays null until setFrom is called.
     */
    private String from;
    private String isPackage = "";
    private String sort = "";
    private String price = "";
    /**
     * One-based: isFirstPage and firstPage both treat 1 as the first page.
     */
    private int pageOffset = 1;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName == null ? "" : loginName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId == null ? "" : categoryId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word == null ? "" : word;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getIsPackage() {
        return isPackage;
    }

    public void setIsPackage(String isPackage) {
        this.isPackage = isPackage;
    }

    public String getPageOffset() {
        // String concatenation gives the decimal text, so after two nextPage calls from 1 this
        // returns "3".
        return pageOffset + "";
    }

    public void firstPage() {
        this.pageOffset = 1;
    }

    public boolean isFirstPage() {
        return pageOffset == 1;
    }

    public void nextPage() {
        ++pageOffset;
    }

    /** Back to the page before, after the next page failed to load. */
    public void previousPage() {
        // There is no lower bound: at page 1 this gives 0, and isFirstPage then returns false.
        --pageOffset;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(@SortType String sort) {
        this.sort = sort;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(@PriceType String price) {
        this.price = price;
    }
}
