package facadeverify;

import com.alipay.face.network.PopNetHelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Presigned object-storage URLs: a PUT to endPoint/bucket/fileName that carries the access key
 * id, the expiry (seconds since the epoch), the signature and the security token in its query.
 */
public class OSSPresigner {

    public static String presignPutUrl(String accessKeyId, String accessKeySecret, String securityToken, String endPoint,
                                       String bucket, String fileName, Date expiration) throws Exception {
        String expires = String.valueOf(expiration.getTime() / 1000);
        String resource = "/" + bucket + "/" + fileName;
        if (securityToken != null) {
            resource += "?security-token=" + securityToken;
        }
        // The Content-Type line is empty: the upload sends an empty Content-Type.
        String stringToSign = "PUT\n\n\n" + expires + "\n" + resource;
        String signature = PopNetHelper.getSignature(accessKeyId, accessKeySecret, "", stringToSign.getBytes(StandardCharsets.UTF_8));
        String url = endPoint + "/" + bucket + "/" + fileName + "?OSSAccessKeyId=" + encode(accessKeyId)
                + "&Expires=" + expires + "&Signature=" + encode(signature);
        if (securityToken != null) {
            url += "&security-token=" + encode(securityToken);
        }
        return url;
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
