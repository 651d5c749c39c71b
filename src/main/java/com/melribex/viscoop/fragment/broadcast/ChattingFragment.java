/*
 * Runs the broadcaster's side of the own channel's chat. Once the login status returns a nick, a
 * ChatWebSocket is opened into the room numbered by the own id. From then on, its ChatInterface
 * callbacks feed the chat list and the viewer strip. The socket stays null until that point, so
 * every outgoing use checks for it. A profile tap in either list goes through two chained API
 * calls before a dialog offers the owner's moderation actions. The public methods let the host
 * send quizzes, read the viewer count and pay quiz winners over the same socket.
 */
package com.melribex.viscoop.fragment.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.broadcast.UserHorizontalAdapter;
import com.melribex.viscoop.adapter.chat.ServiceAdapter;
import com.melribex.viscoop.model.Chat;
import com.melribex.viscoop.model.GetInfo;
import com.melribex.viscoop.model.Member;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.model.OnlySuccess;
import com.melribex.viscoop.model.User;
import com.melribex.viscoop.model.quiz.Quiz;
import com.melribex.viscoop.model.quiz.QuizResult;
import com.melribex.viscoop.model.quiz.QuizReward;
import com.melribex.viscoop.model.quiz.SubmitAnswerMultiple;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ToggleFollow;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.melribex.viscoop.webSocket.ChatWebSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The broadcaster's chat: the room of the own channel over the chat websocket, its rows
 * (ServiceAdapter), the viewers (UserHorizontalAdapter) and their count. Tapping a viewer opens the
 * profile with the room owner's actions. Sends the quizzes, their results and the rewards.
 */
public class ChattingFragment extends Fragment implements ChatWebSocket.ChatInterface {

    /**
     * One shared callback that does nothing: moderation answers are neither checked nor shown.
     */
    private static final Callback<OnlySuccess> IGNORE_ANSWER = new Callback<OnlySuccess>() {
        @Override
        public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {
        }

        @Override
        public void onFailure(Call<OnlySuccess> call, Throwable t) {
        }
    };

    private Activity activity;
    private ViscoopAPI viscoopAPI;
    /**
     * Both ids are read from preferences with empty defaults. myId serves as the room number and
     * as the acting user in moderation and reward calls.
     */
    private String myId, authMyId;
    private ChatWebSocket chatWebSocket;
    private ServiceAdapter chatAdapter;
    private UserHorizontalAdapter memberAdapter;
    private RecyclerView chatRecyclerView;
    private TextView viewerCountTextView;
    /**
     * Counts the viewers other than the own id, and stays 0 until the first member list arrives.
     */
    private int memberSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broadcast_chat, container, false);
        activity = getActivity();
        SharedPreferences pref = activity.getSharedPreferences("viscoop", Context.MODE_PRIVATE);
        myId = pref.getString("myId", "");
        authMyId = pref.getString("authMyId", "");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(activity));
        builder.addInterceptor(new ReceivedCookiesInterceptor(activity));
        viscoopAPI = ApiUtils.getViscoopApi(builder.build());

        viewerCountTextView = view.findViewById(R.id.viewerCountTextView);
        // The count is shown before any member list arrives, so it starts at 0.
        showMemberSize();
        RecyclerView memberRecyclerView = view.findViewById(R.id.memberRecyclerView);
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        memberAdapter = new UserHorizontalAdapter(activity, new UserHorizontalAdapter.MemberClickListener() {
            @Override
            public void clickUser(Member member) {
                showProfile(member.getId());
            }
        });
        memberRecyclerView.setAdapter(memberAdapter);
        chatRecyclerView = view.findViewById(R.id.recyclerView);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        chatAdapter = new ServiceAdapter(activity, new ServiceAdapter.ChatListClick() {
            @Override
            public void clickUser(String user_id) {
                showProfile(user_id);
            }
        });
        chatRecyclerView.setAdapter(chatAdapter);

        // The room is entered only after the adapters exist, because the socket callbacks write
        // into them.
        enterMyRoom();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The room is closed along with the view. A socket that was never opened, because the
        // login answer never came, is left alone.
        if (chatWebSocket != null) chatWebSocket.closeWebSocket();
    }

    /** The room of the own channel is the channel id; enterRoom names its owner by nick. */
    private void enterMyRoom() {
        viscoopAPI.getLoginStatus().enqueue(new Callback<MyLogin>() {
            @Override
            public void onResponse(Call<MyLogin> call, Response<MyLogin> response) {
                // Without a body, a nick or a live view, the socket is never opened and the chat
                // stays empty. A failed call is ignored in the same way.
                if (response.body() == null || response.body().nick == null || getView() == null) return;
                chatWebSocket = new ChatWebSocket(activity, ChattingFragment.this);
                // The order matters: the connection is initialised and started, the room is set,
                // then the owner enters under the nick and asks for the member list, whose answer
                // arrives in getMemberList.
                chatWebSocket.initWebSocket();
                chatWebSocket.startWebSocket();
                chatWebSocket.setRoomNumber(myId);
                chatWebSocket.enterRoom(response.body().nick);
                chatWebSocket.getMemberList();
            }

            @Override
            public void onFailure(Call<MyLogin> call, Throwable t) {
            }
        });
    }

    public void receiveQuizData(Quiz quiz) {
        // A quiz sent before the socket is open is dropped without notice.
        if (chatWebSocket != null) chatWebSocket.sendQuiz(quiz);
    }

    /** The viewers in the room, the owner not counted. */
    public int getMemberSize() {
        return memberSize;
    }

    /**
     * Gives each winner the quiz's reward (the record, then the hearts) and tells the room who won.
     */
    public void giveRewardToWinner(int coinAmount, List<SubmitAnswerMultiple> answerList) {
        // Gathers one entry per winner for the single result frame that is sent after the loop.
        JSONArray userInfoList = new JSONArray();
        for (SubmitAnswerMultiple answer : answerList) {
            QuizReward reward = new QuizReward();
            reward.setQuizCode(answer.getQuizCode());
            reward.setAmount(String.valueOf(coinAmount));
            reward.setGiveUserId(myId);
            reward.setGiveUserMongoId(authMyId);
            reward.setReceiveUserId(answer.getUserId());
            reward.setReceiveUserMongoId(answer.getMongoUserId().get_id());
            // The reward record goes through the other API client and its answer is ignored, so a
            // failed record does not stop the hearts from being sent.
            ApiUtils.getViscoopNewApi().createQuizReward(reward).enqueue(new Callback<QuizReward>() {
                @Override
                public void onResponse(Call<QuizReward> call, Response<QuizReward> response) {
                }

                @Override
                public void onFailure(Call<QuizReward> call, Throwable t) {
                }
            });
            // Hearts go to the winner's mongo id, the same id the record names as the receiver.
            if (chatWebSocket != null) chatWebSocket.giveHeartReward(coinAmount, answer.getMongoUserId().get_id());
            try {
                userInfoList.put(new JSONObject().put("userId", answer.getUserId()).put("nick_name", answer.getMongoUserId().getNick_name()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Example: 50 coins with two winners make two records, two heart frames of 50 each and one
        // result frame listing both winners. An empty answer list still sends a result frame with
        // an empty array.
        if (chatWebSocket != null) chatWebSocket.sendQuizResult(coinAmount, userInfoList);
    }

    private void showMemberSize() {
        // This reads memberSize, so it is called on the main thread after memberSize has been set.
        viewerCountTextView.setText(getString(R.string.l4_viewer) + " " + memberSize + getString(R.string.normal_button_list_adapter));
    }

    /** Adds a row on the main thread and keeps the newest row in sight. */
    private void addRow(final Chat chat) {
        // The row is posted to the main thread, because the adapter and the list are changed only
        // there, while the socket callbacks call addRow directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A row that arrives after the view is destroyed is dropped.
                if (getView() == null) return;
                chatAdapter.add(chat);
                // After the add the count is at least 1, so the last index is never negative.
                chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        });
    }

    /** A viewer's profile with the room owner's actions, as the player shows them to the owner. */
    private void showProfile(final String id) {
        // A null id or the owner's own id opens nothing, so the owner never moderates itself.
        if (id == null || id.equals(myId)) return;
        viscoopAPI.getUserInfo(id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                final User user = response.body();
                if (user == null) return;
                // The second call asks for this viewer's state in the owner's room: the badges and
                // the extra flags.
                viscoopAPI.getInfoInChat(id, myId).enqueue(new Callback<GetInfo>() {
                    @Override
                    public void onResponse(Call<GetInfo> call, Response<GetInfo> response) {
                        GetInfo info = response.body();
                        if (info == null || getView() == null) return;
                        // A manager badge turns the manager action into a release, and a ban flag
                        // turns the entry ban into lifting it.
                        showProfileDialog(id, user, info.getRbadges().contains("manager"), info.getMore().contains("ban"));
                    }

                    @Override
                    public void onFailure(Call<GetInfo> call, Throwable t) {
                    }
                });
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
            }
        });
    }

    private void showProfileDialog(final String id, User user, boolean isManager, boolean isBan) {
        View view = getLayoutInflater().inflate(R.layout.dialog_profile, null);
        Glide.with(this).load("https://fd.liveapp.example/propic/" + id + "/" + user.getPic())
                .apply(RequestOptions.circleCropTransform()).into((ImageView) view.findViewById(R.id.circleProfileImage));
        ((TextView) view.findViewById(R.id.nicknameInFloating)).setText(user.getNick());
        ((TextView) view.findViewById(R.id.subjectInFloating)).setText(user.getTitle());
        ((TextView) view.findViewById(R.id.followerCountInFloating)).setText(String.valueOf(user.getFollowerCount()));
        ((TextView) view.findViewById(R.id.heartCountInFloating)).setText(String.valueOf(user.getLikesCount()));
        ((TextView) view.findViewById(R.id.viewCountInFloating)).setText(user.getAccucount());

        // The dialog is created before the actions so that each click handler can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        View followLayout = view.findViewById(R.id.followLayout);
        // A positive like count is taken to mean the owner already follows this viewer, and the
        // follow button is hidden. Null or 0 shows the button.
        if (user.getLike() != null && user.getLike() > 0) {
            followLayout.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(R.drawable.add_follow_white).into((ImageView) view.findViewById(R.id.followImageView));
            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ToggleFollow(viscoopAPI, new ToggleFollow.ToggleListener() {
                        @Override
                        public void toggleResult(int result) {
                            // Only result 1 shows a toast. The dialog closes either way, right
                            // after the toggle is sent.
                            if (result == 1) Toast.makeText(activity, R.string.social_player_act_02, Toast.LENGTH_SHORT).show();
                        }
                    }).toggleFollow(id);
                    dialog.dismiss();
                }
            });
        }
        // Each action's call is built now but sent only on a tap.
        action(view, R.id.prohibitComeIn, isBan ? R.string.social_player_act_11 : R.string.l2_prohibit_come_in,
                isBan ? viscoopAPI.releaseBanUser(myId, id, 1) : viscoopAPI.banUser(myId, id), dialog);
        action(view, R.id.pushOut, R.string.l2_push_out, viscoopAPI.kickUser(myId, id), dialog);
        action(view, R.id.shutDown, R.string.l2_shut_down, viscoopAPI.setSilence(myId, id), dialog);
        // A viewer who is already a manager gets a release action instead of a grant.
        action(view, R.id.setManager, isManager ? R.string.social_player_act_12 : R.string.l2_set_manager,
                isManager ? viscoopAPI.releaseManager(myId, id, 1) : viscoopAPI.setManager(myId, id), dialog);
        dialog.show();
    }

    /** One action of the profile: a tap sends its call and closes the profile. */
    private void action(View view, int id, int text, final Call<OnlySuccess> call, final AlertDialog dialog) {
        TextView textView = view.findViewById(id);
        textView.setText(text);
        // The entries start hidden in the layout's terms until this makes them visible, so each
        // action passed here is shown.
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prepared call is sent once, and the dialog closes right away, so it is not
                // sent again from this dialog.
                call.enqueue(IGNORE_ANSWER);
                dialog.dismiss();
            }
        });
    }

    // ------------------------------------------------------------------ the room's frames

    @Override
    public void getMessage(String chatData) {
    }

    @Override
    public void getNormalMessage(Chat chatData) {
        addRow(chatData);
    }

    @Override
    public void getInMessage(Chat chatData) {
        addRow(chatData);
        // Someone came in: ask for the viewers again.
        if (chatWebSocket != null) chatWebSocket.getMemberList();
    }

    @Override
    public void getSilenceMessage(Chat chatData) {
        addRow(chatData);
        // Silencing someone changes the room's state, so the viewer list is asked for again, just
        // as when someone enters.
        if (chatWebSocket != null) chatWebSocket.getMemberList();
    }

    /**
     * Example: an amount of 99 adds no row, and 100 adds one.
     */
    @Override
    public void getHeartReceived(Chat chatData) {
        // Like the player, a row only for 100 hearts or more.
        if (chatData.getAmount() >= 100) addRow(chatData);
    }

    @Override
    public void getDonateReceived(Chat chatData) {
        addRow(chatData);
    }

    @Override
    public void getIsLiveInformation(String isLive, String lcst) {
    }

    @Override
    public void getMemberList(final List<Member> memberList, JSONArray managerList, JSONObject banList) {
        // The own id is filtered out on the calling thread, and only the finished list is passed
        // to the main thread.
        final List<Member> viewers = new ArrayList<>();
        for (Member member : memberList) {
            if (!member.getId().equals(myId)) viewers.add(member);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) return;
                // The count and the strip are updated together, so getMemberSize matches the
                // viewers shown.
                memberSize = viewers.size();
                showMemberSize();
                // Clearing before adding replaces the strip with the latest list instead of
                // appending to it.
                memberAdapter.clear();
                memberAdapter.addData(viewers);
            }
        });
    }

    @Override
    public void getQuizData(Quiz quizData) {
    }

    @Override
    public void getSazafu(Chat chatData) {
        addRow(chatData);
    }

    @Override
    public void getQuizResultData(QuizResult quizResultData) {
    }

    @Override
    public void getLikedMessage(Chat chatData) {
        addRow(chatData);
    }

    @Override
    public void closedSocket(String str, int code) {
    }

    @Override
    public void getHubMessage(Chat chatData) {
        // Hub messages are shown as ordinary chat rows.
        addRow(chatData);
    }
}
