<%-- The first screen: the communities (the community root). --%>
<% response.sendRedirect("container.do?id=0"); %>
