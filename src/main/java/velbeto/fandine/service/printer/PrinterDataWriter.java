package velbeto.fandine.service.printer;

import velbeto.fandine.model.Printer;
import velbeto.fandine.service.printer.aidl.AidlPrinterDataWriter;
import velbeto.fandine.service.printer.bluetooth.BluetoothPrinterDataWriter;

import android.bluetooth.BluetoothSocket;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Transport-specific writer; "AIDL" printers use the AIDL service, every other type uses
 * Bluetooth.
 */
public abstract class PrinterDataWriter {

    public static PrinterDataWriter create(Printer printer){
        if("AIDL".equals(printer.getType())){
            return new AidlPrinterDataWriter(printer);
        }else{
            return new BluetoothPrinterDataWriter(printer);
        }
    }

    public abstract boolean connect();

    public abstract Printer getPrinter();

    public abstract boolean isConnected();

    public abstract boolean isJustConnecting();

    public abstract void setJustConnecting(boolean isJustConnecting);

    /**
     * Blocking send; it throws on failure, and PrintQueue reports that as a failed command.
     */
    public abstract void sendData(byte[] data) throws Exception;

    /**
     * Write command to queue
     * async
     * if there is a connection error, will create connection
     */
    public abstract void write(PrintCommand printCommand);

    /**
     * Close the connection with the printServer
     * synchronized
     */
    public abstract void close();

    /**
     * Close the connection and shut down the printWriter
     */
    public abstract void shutdown();

    /**
     * Update the object with given printer
     */
    public abstract void update(Printer printer);

    public abstract IWoyouService getAidlPrintService();

    public abstract void setConnected(boolean connected);

    public abstract BluetoothSocket getBluetoothSocket();
}
