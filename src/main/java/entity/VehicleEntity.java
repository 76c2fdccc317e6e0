package entity;

/**
 * One vehicle row: plate number, car type name and its selection in edit mode.
 */
public class VehicleEntity {
	private String number;
	private String carTypeName;
	private boolean select;

	public String getNumber() {
		return number;
	}

	public String getCarTypeName() {
		return carTypeName;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
