/*
 * Shows quiz settlement rankings in a RecyclerView with two row layouts: the first item uses its
 * own layout and FirstHolder, and every later item uses OtherHolder. getItemViewType picks the
 * type from the position alone, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder casts the holder back by its type and passes both the item and its position.
 * Each holder derives the rank from that position, loads a circular profile picture from the user
 * id and picture name, and fills in nickname, reward and win-loss text. Items arrive through
 * addData, which appends, and are removed by clear.
 */
package com.melribex.viscoop.adapter.live.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.quiz.QuizSettlement;

import java.util.ArrayList;
import java.util.List;

public class QuizSettlementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<QuizSettlement> settlementList = new ArrayList<>();
    private Context context;
    /**
     * Built once from the constructor's context and reused for every inflate, rather than taken
     * from the parent each time.
     */
    private LayoutInflater inflater;

    public QuizSettlementAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addData(List<QuizSettlement> data)
    {
        settlementList.addAll(data);
        notifyDataSetChanged();
    }

    public void clear()
    {
        settlementList.clear();
        notifyDataSetChanged();
    }

    /**
     * The type depends only on position, so the list's order decides which entry gets the
     * first-place layout; with three items, for example, the types are 0, 1, 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
        {
            return 0;
        }
        else {
            return 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only yields 0 and 1, so each case returns a holder whose class matches
        // the cast made in onBindViewHolder.
        switch (viewType)
        {
            case 0:
            {
                View view = inflater.inflate(R.layout.adapter_first_quiz_settlement, parent, false);
                return new FirstHolder(view);
            }
            case 1: {
                View view = inflater.inflate(R.layout.adapter_other_quiz_settlement, parent, false);
                return new OtherHolder(view);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's view type rather than recomputing it from the position, so each
        // cast matches the class created for that type.
        switch (holder.getItemViewType())
        {
            case 0: {
                FirstHolder firstHolder = (FirstHolder) holder;
                firstHolder.setup(settlementList.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                break;
            }
            case 1: {
                OtherHolder otherHolder = (OtherHolder) holder;
                otherHolder.setup(settlementList.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return settlementList.size();
    }

    public class FirstHolder extends RecyclerView.ViewHolder {

        private TextView rankTextView;
        private ImageView profileImageView;
        private TextView nicknameTextView;
        private TextView totalRewardTextView;
        private TextView totalWinLoseCountTextView;

        public FirstHolder(@NonNull View itemView) {
            super(itemView);
            rankTextView = itemView.findViewById(R.id.rankTextView);
            profileImageView = itemView.findViewById(R.id.profileImageView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            totalRewardTextView = itemView.findViewById(R.id.totalRewardTextView);
            totalWinLoseCountTextView = itemView.findViewById(R.id.totalWinLoseCountTextView);
        }

        public void setup(QuizSettlement quizSettlement, int position)
        {
            // The rank is one-based: position 0 shows 1 followed by the rank suffix.
            rankTextView.setText((position + 1) + "위");

            String path = "https://fd.media-host.example/propic/" + quizSettlement.getUserId() + "/" + quizSettlement.getPic();

            Glide.with(context)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(profileImageView);

            // Unlike OtherHolder, this row wraps the nickname in a prefix and an honorific and
            // labels the reward total.
            nicknameTextView.setText("비스커 " + quizSettlement.getNickname() + " 님");
            totalRewardTextView.setText("누적 획득 하트 " + quizSettlement.getTotalReward() + " 개");
            totalWinLoseCountTextView.setText(quizSettlement.getWinCount() + "승 " + quizSettlement.getLoseCount() + "패");
        }
    }

    public class OtherHolder extends RecyclerView.ViewHolder {

        private TextView rankTextView;
        private ImageView profileImageView;
        private TextView nicknameTextView;
        private TextView totalRewardTextView;
        private TextView totalWinLoseCountTextView;

        public OtherHolder(@NonNull View itemView) {
            super(itemView);

            rankTextView = itemView.findViewById(R.id.rankTextView);
            profileImageView = itemView.findViewById(R.id.profileImageView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            totalRewardTextView = itemView.findViewById(R.id.totalRewardTextView);
            totalWinLoseCountTextView = itemView.findViewById(R.id.totalWinLoseCountTextView);
        }

        public void setup(QuizSettlement quizSettlement, int position)
        {
            // Same one-based rank as FirstHolder; position 4 shows 5 with the suffix.
            rankTextView.setText((position + 1) + "위");

            String path = "https://fd.media-host.example/propic/" + quizSettlement.getUserId() + "/" + quizSettlement.getPic();

            Glide.with(context)
                    .load(path)
                    .apply(RequestOptions.circleCropTransform())
                    .into(profileImageView);

            // Shows the plain nickname and the reward count with only a unit suffix.
            nicknameTextView.setText(quizSettlement.getNickname());
            totalRewardTextView.setText(quizSettlement.getTotalReward() + " 개");
            totalWinLoseCountTextView.setText(quizSettlement.getWinCount() + "승 " + quizSettlement.getLoseCount() + "패");
        }
    }
}
