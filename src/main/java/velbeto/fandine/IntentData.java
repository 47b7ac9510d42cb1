package velbeto.fandine;

/**
 * Keys of values passed between screens in bundles and intents.
 */
public class IntentData {
    public static final String KEY_TABLE_ID = "tableId";
    public static final String KEY_TABLE_NAME = "tableName";
}
