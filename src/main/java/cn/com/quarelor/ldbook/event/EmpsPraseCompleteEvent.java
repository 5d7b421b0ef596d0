package cn.com.quarelor.ldbook.event;

/**
 * The contacts have been stored; totle is the number of people.
 */
public class EmpsPraseCompleteEvent {
    private int totle;

    public EmpsPraseCompleteEvent(int totle) {
        this.totle = totle;
    }

    public int getTotle() {
        return totle;
    }
}
