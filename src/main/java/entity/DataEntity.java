package entity;

/**
 * One row of a pick list (car type, leasing company, park or cost code): its id, name and, for
 * parks and cost codes, its code.
 */
public class DataEntity {
	private int id;
	private String name;
	private String code;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
