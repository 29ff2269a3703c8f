/*
 * A value key made of service name, address and HTTP method. equals and hashCode both use all
 * three fields, with null checks, so equal keys hash alike and the class can key hash maps.
 */
package app.lorvotor;

public class ServiceKey {

    private final String serviceName;
    private final String address;

    // HTTP method
    private final HttpRequester.HttpMethod type;

    public ServiceKey(String serviceName, String address, HttpRequester.HttpMethod type) {
        this.serviceName = serviceName;
        this.address = address;
        this.type = type;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getAddress() {
        return address;
    }

    public HttpRequester.HttpMethod getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ServiceKey that = (ServiceKey) o;

        if (serviceName != null ? !serviceName.equals(that.serviceName) : that.serviceName != null) {
            return false;
        }

        if (type != that.type) {
            return false;
        }

        // A null address matches only another null address.
        return !(address != null ? !address.equals(that.address) : that.address != null);

    }

    @Override
    public int hashCode() {
        // A null field adds 0, so a key with all three fields null hashes to 0.
        int result = serviceName != null ? serviceName.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
