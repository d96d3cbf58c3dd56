package sedi.android.utils;

    /**
     * Fixed-size window of the last characters, newest at index 0. addChar shifts everything right
     * and drops the oldest. For example, size 3 after adding a, b, c, d holds "dcb", and
     * getReverseString gives "bcd". Unfilled '\0' slots are removed by trim.
     */
    public class StringQueue {

        char[] buffer;

        public StringQueue(int size) throws Exception {
            if (size <= 0)
                throw new Exception("size <0");

            buffer = new char[size];
        }

        public int size() {
            return buffer.length;
        }

        public void addChar(char character) {
            for (int i = buffer.length - 1; i > 0; i--) {
                buffer[i] = buffer[i - 1];
            }
            buffer[0] = character;
        }

        public char get(int index) throws IndexOutOfBoundsException {
            // Negative indexes are not checked here, so the array access throws.
            if (buffer.length <= index)
                throw new IndexOutOfBoundsException("index out of range");

            return buffer[index];
        }

        public String getString() {
            return (new String(buffer)).trim();
        }

        public String getReverseString() {
            StringBuffer result = new StringBuffer();
            for (int i = (buffer.length - 1); i >= 0; i--) {
                result.append(buffer[i]);
            }
            return result.toString().trim();
        }

    }
