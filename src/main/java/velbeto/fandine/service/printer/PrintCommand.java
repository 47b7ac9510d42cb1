/*
 * Holds one printer write: the writer to use, the bytes to send and the listener for the result.
 * The setters are private, so only Builder fills these fields.
 */
package velbeto.fandine.service.printer;

public class PrintCommand {
    private PrinterDataWriter printerDataWriter;
    private byte[] data;
    private DataSendListener dataSendListener;

    private PrintCommand() {
    }


    public PrinterDataWriter getPrinterDataWriter() {
        return printerDataWriter;
    }


    private void setPrinterDataWriter(PrinterDataWriter printerDataWriter) {
        this.printerDataWriter = printerDataWriter;
    }

    public byte[] getData() {
        return data;
    }

    private void setData(byte[] data) {
        this.data = data;
    }

    public DataSendListener getDataSendListener() {
        return dataSendListener;
    }

    private void setDataSendListener(DataSendListener dataSendListener) {
        this.dataSendListener = dataSendListener;
    }

    /**
     * Builder creates the command in its constructor, and build returns that same instance, so
     * calling builder methods after build still changes the returned command. Fields that are
     * never set stay null.
     */
    public static class Builder {
        private PrintCommand printCommand;

        public Builder() {
            printCommand = new PrintCommand();
        }

        public Builder printerDataWriter(PrinterDataWriter printerDataWriter) {
            printCommand.setPrinterDataWriter(printerDataWriter);
            return this;
        }

        public Builder data(byte[] data) {
            printCommand.setData(data);
            return this;
        }

        public Builder dataSendListener(DataSendListener dataSendListener) {
            printCommand.setDataSendListener(dataSendListener);
            return this;
        }

        public PrintCommand build() {
            return printCommand;
        }

    }
}
