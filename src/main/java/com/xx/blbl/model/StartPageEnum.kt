package com.xx.blbl.model

/**
 * Start pages in the order of the start-page dialog; the ordinal is the stored "defaultStartPage".
 */
enum class StartPageEnum(val showName: String) {
    Recommend("推荐"),
    Hot("热门"),
    Category("分类"),
    Dynamic("动态"),
    History("历史"),
    Collection("收藏"),
    FollowingAnimation("追番"),
    FollowingSeries("追剧"),
    LaterWatch("稍后再看")
}
