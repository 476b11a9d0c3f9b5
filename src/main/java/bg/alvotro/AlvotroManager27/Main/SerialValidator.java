/*
 * Checks a board's serial against the vendor database at the address in the system property
 * validator.url and returns the database's code: "0" or "1" accept, "2" or "3" mean not found,
 * and "4", also given on any failure, means no connection.
 */
package bg.alvotro.AlvotroManager27.Main;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class SerialValidator {
    String validate(String serial) {
        String address = System.getProperty("validator.url");
        if (address == null) {
            return "4";
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(address + "?serial=" + URLEncoder.encode(serial, StandardCharsets.UTF_8)).toURL().openConnection();
            if (connection.getResponseCode() != 200) {
                return "4";
            }
            try (InputStream input = connection.getInputStream()) {
                return new String(input.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception exception) {
            return "4";
        }
    }
}
