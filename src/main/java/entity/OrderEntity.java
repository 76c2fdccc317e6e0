/*
 * A plain mutable holder: every field has a getter and setter, with no validation or conversion.
 */
package entity;

/**
 * One order row of the order list, with its selection in edit mode.
 */
public class OrderEntity {
	private int order_id;
	private int status;
	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String departure_time;
	private String departure;
	private String destination;
	/**
	 * No order field sets this; it stays false, the Java default, until setSelect is called.
	 */
	private boolean select;

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDeparture_time() {
		return departure_time;
	}

	public void setDeparture_time(String departure_time) {
		this.departure_time = departure_time;
	}

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
