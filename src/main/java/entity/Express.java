package entity;

/**
 * One express order row: order time (unix seconds), status, departure, destination and
 * time_limit (1 today, else tomorrow).
 */
public class Express {
	private String order_time;
	private int status;
	private String departure;
	private String destination;
	private int time_limit;

	public String getOrder_time() {
		return order_time;
	}

	public int getStatus() {
		return status;
	}

	public String getDeparture() {
		return departure;
	}

	public String getDestination() {
		return destination;
	}

	public int getTime_limit() {
		return time_limit;
	}
}
