package cn.com.quarelor.ldbook.pedometer.models;

/**
 * One day of a person's step history: steps walked, rank that day, and the day's champion.
 */
public class PedometerPersonModel {
    private int walks;
    private int user_seq;
    private String champion_name;
    private String date;

    public PedometerPersonModel(int walks, int user_seq, String champion_name, String date) {
        this.walks = walks;
        this.user_seq = user_seq;
        this.champion_name = champion_name;
        this.date = date;
    }

    public int getWalks() {
        return walks;
    }

    public int getUser_seq() {
        return user_seq;
    }

    public String getChampion_name() {
        return champion_name;
    }

    public String getDate() {
        return date;
    }
}
