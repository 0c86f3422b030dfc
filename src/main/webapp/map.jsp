<%@ taglib uri="/client/mapinfo.tld" prefix="mapinfo" %>
<html>
<head><title>Map application</title></head>
<body>
<mapinfo:mapapp name="demo">
<mapinfo:projection>
<select name="projection">
<% for (int i = 0; i < categoryMembers.size(); i++) {
     String prj = (String) categoryMembers.elementAt(i); %>
  <option value="<%= prj.replace('"', '\'') %>"<%= categoryMembersIndex != null && i == categoryMembersIndex.intValue() ? " selected" : "" %>><%= prj.substring(1, prj.indexOf('"', 1)) %></option>
<% } %>
</select>
<input type="submit" name="changeProjection" value="Change projection">
</mapinfo:projection>
</mapinfo:mapapp>
</body>
</html>
