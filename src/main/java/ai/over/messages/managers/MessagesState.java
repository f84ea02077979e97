/*
 * Three message states; handleBtnClick toggles between None and Favorite.
 */
package ai.over.messages.managers;

public enum MessagesState {
    None,
    Deleted,
    Favorite
}
