/*
 * Screen contract that shows bookstore channels as a MenuNode list.
 */
package com.iflytek.ggread.mvp.view;

import java.util.List;

import unnamed.MenuNode;

public interface IBookStoreChannelsView extends IView {

    void showChannels(final List<MenuNode> node);
}
