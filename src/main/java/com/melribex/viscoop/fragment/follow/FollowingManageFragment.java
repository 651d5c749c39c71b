package com.melribex.viscoop.fragment.follow;

/**
 * The followings tab of FollowActivity (GET /s/likelist, type "following"): each row has an
 * unfollow button; unfollowing loads the list again.
 */
public class FollowingManageFragment extends FollowerManageFragment {

    @Override
    protected boolean isFollowing() {
        return true;
    }
}
