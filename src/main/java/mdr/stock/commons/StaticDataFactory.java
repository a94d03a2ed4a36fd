/*
 * One eagerly created StaticData, shared through the single factory instance for the whole
 * process.
 */
package mdr.stock.commons;

public class StaticDataFactory {
	private static final StaticDataFactory instance = new StaticDataFactory();
	private final StaticData config = new StaticData();

	public static StaticDataFactory getInstance() {
		return instance;
	}

	public StaticData getConfig() {
		return config;
	}
}
