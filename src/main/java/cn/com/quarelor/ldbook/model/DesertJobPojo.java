package cn.com.quarelor.ldbook.model;

/**
 * A person with the job they hold.
 */
public class DesertJobPojo {

    private String name;
    private String job;

    public DesertJobPojo(String name, String job) {
        this.name = name;
        this.job = job;
    }

    public String getName() {
        return name;
    }

    public String getJob() {
        return job;
    }
}
