package pe.jalvedex.bean;

/**
 * Body and HTTP status code of a POST made through RestClient.
 */
public class ResponseBean {
    private String response;
    /**
     * Stays 0 until setCode is called.
     */
    private int code;

    public void setResponse(String response) {
        this.response = response;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
