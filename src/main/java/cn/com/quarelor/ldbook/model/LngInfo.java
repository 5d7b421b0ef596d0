package cn.com.quarelor.ldbook.model;

/**
 * One point of a user's route: "lat,lng", the address, the stay's begin/end time and length
 * (or, for a group check-in, the group name), and the begin time packed as yyyyMMddHHmmss for
 * sorting.
 */
public class LngInfo {
    private String route;
    private long time;
    private String address;
    private String beginTime;
    private String endTime;
    private String tlsj;
    private long datetime;

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTlsj() {
        return tlsj;
    }

    public void setTlsj(String tlsj) {
        this.tlsj = tlsj;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
}
