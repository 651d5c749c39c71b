package com.melribex.viscoop.activity.privateMessage;

/**
 * The id and nick of a search result row, kept as the row's tag.
 */
class SelectedInfo {
    String id;
    String nick;
}
